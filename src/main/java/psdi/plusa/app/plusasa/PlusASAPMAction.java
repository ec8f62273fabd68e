package psdi.plusa.app.plusasa;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * A PM-to-PM action (object PLUSASAPMACTION): what the secondary PM does when the primary PM's
 * work completes or its component goes on or off.
 */
public class PlusASAPMAction extends Mbo implements PlusASAPMActionRemote
{
	public PlusASAPMAction(MboSet ms)
	throws RemoteException
	{
		super(ms);
	}

	/**
	 * A row added under a PM belongs to it as the primary PM.
	 */
	public void add()
	throws MXException, RemoteException
	{
		super.add();
		MboRemote owner = getOwner();
		// Only a PM owner fills the row. Site and org are copied with pmuid so the action sits in
		// the primary PM's site and org.
		if (owner != null && owner.isBasedOn("PM"))
		{
			setValue("primarypmuid", owner.getLong("pmuid"), NOACCESSCHECK);
			setValue("siteid", owner.getString("siteid"), NOACCESSCHECK);
			setValue("orgid", owner.getString("orgid"), NOACCESSCHECK);
		}
	}
}
