package psdi.plusa.app.plusasa;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.server.MXServer;
import psdi.util.MXException;

/**
 * This class represents the PLUSASAAssetSN in our system
 */
public class PlusASAAssetSN extends Mbo implements PlusASAAssetSNRemote {

	/**
	 * Constructor
	 */
	public PlusASAAssetSN(MboSet ms)  throws RemoteException 
	{
		super(ms);
	}
	
	/** This method is called when the Mbo instance is initialized;
	 * existing records get their "From Serial" refreshed
	 */
	public void init()  throws MXException {
		super.init();
		if( !toBeAdded() )
		{
			try {
				updateFromSerial();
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
		PlusASAAssetSNSetRemote thisMboSet = (PlusASAAssetSNSetRemote)getThisMboSet();
		// The whole set is recomputed because the new row can change the previous serial of the
		// rows around it.
		thisMboSet.updateFromSerial();
	}
	/**
	 * Update "From Serial" with the serial of the latest earlier record
	 */
	private void updateFromSerial()throws RemoteException, MXException {
		// The timestamp makes the relation name unique, so each call reads the database afresh.
		MboSetRemote saAssetSNSet = getMboSet("$PLUSASAASSETSN_" + System.currentTimeMillis(), "PLUSASAASSETSN", "assetid = :assetid and transtime < :transtime");//most recent earlier record
		saAssetSNSet.setOrderBy("transtime desc");
		saAssetSNSet.reset();
		MboRemote saAssetSN = saAssetSNSet.getMbo(0);
		if(saAssetSN != null)
			setValue("fromserial",saAssetSN.getString("serial"),11L);
		else
		{
			// The earliest record has no earlier serial.
			setValueNull("fromserial",11L);
		}
	}
}
