package psdi.plusa.app.plusacm;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboValueInfo;
import psdi.util.MXException;

/**
 * A step of a compiled install path (object PLUSACMSTEP): buildid, step and pathsteps, written
 * by the path compiler and read as plain rows.
 */
public class PlusACMStep extends Mbo implements PlusACMStepRemote
{
	public PlusACMStep(MboSet ms)
	throws RemoteException
	{
		super(ms);
	}

	/**
	 * A step added under a path belongs to that path.
	 */
	public void add()
	throws MXException, RemoteException
	{
		super.add();
		// Only a PLUSACMPATH owner sets pathid. A step added under another owner, or with none,
		// keeps what super.add() gave it.
		MboRemote owner = getOwner();
		if (owner != null && owner.isBasedOn("PLUSACMPATH"))
			setValue("pathid", owner.getUniqueIDValue(), 11L);
	}

	/**
	 * A step copied into another path's steps (a cloned path) keeps that path's id.
	 */
	protected boolean skipCopyField(MboValueInfo mvi)
	throws RemoteException, MXException
	{
		// Only pathid is left out of a copy, so a copied step keeps the id of the path it is
		// copied into rather than its source's.
		return mvi.getName().equalsIgnoreCase("pathid");
	}
}
