package psdi.plusa.app.plusasa;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.server.MXServer;
import psdi.util.BitFlag;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * This class represents the PLUSASAAssetCat in our system
 */
public class PlusASAAssetCat extends Mbo implements PlusASAAssetCatRemote {

	/**
	 * Constructor
	 */
	public PlusASAAssetCat(MboSet ms)  throws RemoteException 
	{
		super(ms);
	}
	
	/** This method is called when the Mbo instance is initialized;
	 * existing records get their "From CM item" refreshed
	 */
	public void init()  throws MXException {
		super.init();
		// Only stored records are refreshed here; new ones are handled in add.
		if( !toBeAdded() )
		{
			try {
				updateFromCMItem();
				
			} catch (RemoteException e) {
				e.printStackTrace();
			}
	}
	}
	
	/** This method is called when a new row is added.
	 */
	public void add()
			throws MXException, RemoteException 
	{
		super.add();
		long flags = 11L;
		setValue("transtime", MXServer.getMXServer().getDate(), flags);
		setValue("personid", getUserInfo().getPersonId(), flags);
		MboRemote owner = getOwner();
		// The asset id is copied only from an asset or on/off owner.
		if(owner != null && (owner.isBasedOn("ASSET") || owner.isBasedOn("PLUSASAONOFF")))
			setValue("assetid",owner.getLong("assetid"),flags);
		PlusASAAssetCatSetRemote thisMboSet = (PlusASAAssetCatSetRemote)getThisMboSet();
		// The whole set is recomputed because the new row can change the previous item of the rows
		// around it.
		thisMboSet.updateFromCMItem();
	}
	
	/**
	 * This method is used to delete the PlusASAAssetCat mbo
	 */
	public void delete(long accessModifier)
	throws MXException, RemoteException 
	{
		BitFlag bFlag = new BitFlag(accessModifier);
		// Deletes with NOACCESSCHECK skip the rule below.
		if(!bFlag.isFlagSet(NOACCESSCHECK)){
			MboRemote owner = getOwner();
			if(owner != null && owner.isBasedOn("PLUSASAONOFF"))
			{
				boolean istobedeleted = true;
				MboSetRemote thisMboSet = getThisMboSet();
				MboRemote saAssetCat = thisMboSet.moveFirst();
				//an on/off component must keep at least one configuration record
				while(saAssetCat!=null)
				{
					// Looks for any other row in the set not already marked for deletion.
					if(saAssetCat.getUniqueIDValue()!=getUniqueIDValue() && !saAssetCat.toBeDeleted())
					{
						istobedeleted = false;
						break;
					}
					saAssetCat = thisMboSet.moveNext();
				}
				// Deleting the last configuration record of an on/off component is refused.
				if(istobedeleted)
					throw new MXApplicationException("plusaasset","nullCMItem");
			}
		}
		super.delete(accessModifier);
	}
	
	/**
	 * Update "From CM item" with the item of the latest earlier record
	 */
	public void updateFromCMItem()throws RemoteException, MXException {
		// The timestamp makes the relation name unique, so every call queries afresh instead of
		// reusing a cached set.
		MboSetRemote saAssetCatSet = getMboSet("$PLUSASAASSETCAT_" + System.currentTimeMillis(), "PLUSASAASSETCAT", "assetid = :assetid and transtime < :transtime");//most recent earlier record
		saAssetCatSet.setOrderBy("transtime desc");
		saAssetCatSet.reset();
		MboRemote saAssetCat = saAssetCatSet.getMbo(0);
		if(saAssetCat != null)
			setValue("fromcmitem",saAssetCat.getString("item"),11L);
		else
		{
			// The earliest record has no earlier item.
			setValueNull("fromcmitem",11L);
		}
	}
}
