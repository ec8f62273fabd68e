/*
 * Collection of TR build rows. It creates PlusATRBuild objects and turns a save failure reported
 * as system/sqlWithIdentifier into a readable duplicatekey message. It blocks new rows once the
 * owning TR leaves DRAFT. Through autoCreate, it adds a row for each matching non-abstract
 * PLUSACMVBUILD record that the TR does not already have.
 */
package psdi.plusa.app.plusatr;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValueInfoStatic;
import psdi.mbo.StatefulMboRemote;
import psdi.txn.MXTransaction;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXSystemException;

public class PlusATRBuildSet extends MboSet implements PlusATRBuildSetRemote
{

    public PlusATRBuildSet(MboServerInterface ms) throws RemoteException
    {
        super(ms);
    }

    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new PlusATRBuild(ms);
    }

	public void saveTransaction(MXTransaction txn) throws MXException,
			RemoteException
	{
		try
		{
			super.saveTransaction(txn);
		}
		catch(MXSystemException e)
		{
			// Only this error group and key are rewritten; any other MXSystemException is rethrown
			// unchanged by the throw below.
			if(e.getErrorGroup().equalsIgnoreCase("system") && 
					e.getErrorKey().equalsIgnoreCase("sqlWithIdentifier"))
			{
				MboRemote currentMbo = getMbo();
				MboValueInfoStatic modelValue = currentMbo.getMboValueInfoStatic("model");
				MboValueInfoStatic variationValue = currentMbo.getMboValueInfoStatic("variation");
				MboValueInfoStatic nameValue = currentMbo.getMboValueInfoStatic("name");
				MboValueInfoStatic positionValue = currentMbo.getMboValueInfoStatic("position");
				MboValueInfoStatic itemValue = currentMbo.getMboValueInfoStatic("item");
				// The message parameter is one string of title=value pairs for model, variation,
				// name, position and item, taken from the set's current row.
				String params[] = {modelValue.getTitle()+"="+currentMbo.getString("model")+ 
						", " + variationValue.getTitle()+"=" + currentMbo.getString("variation") +
						", " + nameValue.getTitle()+"=" + currentMbo.getString("name")+
						", " + positionValue.getTitle()+"=" + currentMbo.getString("position")+ 
						", " + itemValue.getTitle()+"=" + currentMbo.getString("item")};
				throw new MXApplicationException("system", "duplicatekey", params);
			}
			throw e;
		}
	}

	/**
	 * Throws noRecordsFound whenever nothing is added, including when the owner is not a TR or
	 * when every candidate already has a row. For example, if there are three candidates and two
	 * already match, one row is added and no error is thrown.
	 */
	public void autoCreate() throws RemoteException, MXException
	{
		boolean recordsCreated = false;
		MboRemote owner = getOwner();
		if(owner != null && owner instanceof PlusATRRemote)
		{
			// The candidate query reads plusatrbuilditem and plusatrcat from the database, so
			// unsaved build item or category changes would not be seen. The user is asked to save
			// first.
			if(owner.getMboSet("PLUSATRBUILDITEM").toBeSaved() || owner.getMboSet("PLUSATRCAT").toBeSaved())
				throw new MXApplicationException("inventory", "savecontinue");
			MboSetRemote cmvBuildSet = owner.getMboSet("$AUTOCREATE_TRBUILD", "PLUSACMVBUILD", "abstract = 0 and (plusacmbuilditemid in (select builditemid from plusatrbuilditem where trid = :plusatrid) or plusacacatid in (select catid from plusatrcat where trid = :plusatrid))");
			for(MboRemote cmvBuild = cmvBuildSet.moveFirst(); cmvBuild != null; cmvBuild = cmvBuildSet.moveNext())
			{
				boolean alreadyExists = false;
				MboRemote trBuild;
				// A candidate counts as present when buildid, configid and catid all match, with
				// the candidate's plusacacatid compared to the row's catid. Rows added earlier in
				// this loop are included in the scan.
				for(trBuild = moveFirst(); trBuild != null; trBuild = moveNext())
					if(trBuild.getLong("buildid") == cmvBuild.getLong("buildid") && trBuild.getLong("configid") == cmvBuild.getLong("configid") && trBuild.getLong("catid") == cmvBuild.getLong("plusacacatid"))
					{
						alreadyExists = true;
						break;
					}

				if(!alreadyExists)
				{
					trBuild = add();
					trBuild.setValue("buildid", cmvBuild.getLong("buildid"), 11L);
					trBuild.setValue("configid", cmvBuild.getLong("configid"), 11L);
					trBuild.setValue("catid", cmvBuild.getLong("plusacacatid"), 11L);
					trBuild.setValue("model", cmvBuild.getString("model"), 11L);
					trBuild.setValue("variation", cmvBuild.getString("variation"), 11L);
					trBuild.setValue("position", cmvBuild.getString("position"), 11L);
					trBuild.setValue("name", cmvBuild.getString("name"), 11L);
					trBuild.setValue("item", cmvBuild.getString("item"), 11L);
					recordsCreated = true;
				}
			}
		}
		if(!recordsCreated)
			throw new MXApplicationException("plusatr", "noRecordsFound");
	}
	
	public MboRemote addAtIndex(long accessModifier, int ind) throws MXException, RemoteException
	{
		StatefulMboRemote owner = (StatefulMboRemote)getOwner();
		if(owner != null && owner.isBasedOn("PLUSATR") && !owner.getInternalStatus().equalsIgnoreCase("DRAFT"))
		{
			String param = owner.getString("status");
			Object params[] = { param };
			throw new MXApplicationException("plusatr", "cannotAddRow", params);
		}
		return super.addAtIndex(accessModifier, ind);
	}

}
