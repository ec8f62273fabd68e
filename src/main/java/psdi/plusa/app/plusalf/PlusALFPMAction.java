package psdi.plusa.app.plusalf;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * A master-PM-to-master-PM action (object PLUSALFPMACTION), copied to the PMs made from the
 * master PMs.
 */
public class PlusALFPMAction extends Mbo implements PlusALFPMActionRemote
{
	public PlusALFPMAction(MboSet ms)
	throws RemoteException
	{
		super(ms);
	}

	/**
	 * A row added under a master PM belongs to it as the primary master PM.
	 */
	public void add()
	throws MXException, RemoteException
	{
		super.add();
		MboRemote owner = getOwner();
		// Only a MASTERPM owner fills primarypmid, and it takes the owner's masterpmid field, not
		// its unique id.
		if (owner != null && owner.isBasedOn("MASTERPM"))
			setValue("primarypmid", owner.getLong("masterpmid"), NOACCESSCHECK);
	}
}
