/*
 * Stand-in for the host framework's class PMMeter: a meter-based schedule line of a PM (object
 * PMMETER). A line added under its PM takes the PM's number (its site comes with the owner).
 */
package psdi.app.pm;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class PMMeter extends Mbo implements PMMeterRemote
{
	public PMMeter(MboSet ms) throws MXException, RemoteException
	{
		super(ms);
	}

	public void add() throws MXException, RemoteException
	{
		MboRemote pm = getOwner();
		if (pm != null && pm.isBasedOn("PM"))
			setValue("pmnum", pm.getString("pmnum"), NOACCESSCHECK | NOVALIDATION_AND_NOACTION);
	}
}
