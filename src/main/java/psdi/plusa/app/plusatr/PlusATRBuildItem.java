/*
 * Build item row under a TR. When a related PLUSACMVBUILDITEM record exists, init fills model and
 * name from it. add sets trid from an owner based on PLUSATR, and skipCopyField keeps trid out of
 * copies so a copy does not carry the source's TR link.
 */
package psdi.plusa.app.plusatr;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboValueInfo;
import psdi.util.MXException;

public class PlusATRBuildItem extends Mbo implements PlusATRBuildItemRemote
{

	public PlusATRBuildItem(MboSet ms) throws RemoteException
	{
		super(ms);
	}

	public void init() throws MXException
	{
		super.init();
		try
		{
			MboRemote cmVBuildItem = getMboSet("PLUSACMVBUILDITEM").getMbo(0);
			if (cmVBuildItem != null)
			{
				setValue("model", cmVBuildItem.getString("model"), 11L);
				setValue("name", cmVBuildItem.getString("name"), 11L);
			}
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
	}

	public void add() throws MXException, RemoteException
	{
		super.add();
		MboRemote owner = getOwner();
		// If there is no owner, or the owner is not based on PLUSATR, trid is left untouched.
		if (owner != null && owner.isBasedOn("PLUSATR"))
			setValue("trid", owner.getLong("plusatrid"),MboConstants.NOACCESSCHECK);
	}
	
	protected boolean skipCopyField(MboValueInfo mvi) throws RemoteException, MXException
	{
		if (mvi.getAttributeName().equalsIgnoreCase("trid"))
			return true;
		else
			return super.skipCopyField(mvi);
	}

}
