/*
 * Build row under a TR. When a related PLUSACMVBUILD record exists, init fills the display fields
 * model, variation, name, position and item from it. add links a new row to its owning TR through
 * trid. trid is left out of copies, so a copy does not carry over the source's TR link.
 */
package psdi.plusa.app.plusatr;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboValueInfo;
import psdi.util.MXException;

public class PlusATRBuild extends Mbo implements PlusATRBuildRemote
{

	public PlusATRBuild(MboSet ms) throws RemoteException
	{
		super(ms);
	}

	public void init() throws MXException
	{
		super.init();
		try
		{
			MboRemote cmVBuild = getMboSet("PLUSACMVBUILD").getMbo(0);
			if (cmVBuild != null)
			{
				setValue("model", cmVBuild.getString("model"), 11L);
				setValue("variation", cmVBuild.getString("variation"), 11L);
				setValue("name", cmVBuild.getString("name"), 11L);
				setValue("position", cmVBuild.getString("position"), 11L);
				setValue("item", cmVBuild.getString("item"), 11L);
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
