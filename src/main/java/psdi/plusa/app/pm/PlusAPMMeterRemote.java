/*
 * Remote interface exposing the meter's reviewed flag and both createLFEvent forms, the second of
 * which skips active events tied to the given work order.
 */
package psdi.plusa.app.pm;

import java.rmi.RemoteException;

import psdi.app.pm.PMMeterRemote;
import psdi.mbo.MboRemote;
import psdi.util.MXException;

public abstract interface PlusAPMMeterRemote extends PMMeterRemote
{
	public abstract void setReviewed(boolean reviewed)
	throws RemoteException;

	public abstract void createLFEvent(MboRemote pm)
  	throws RemoteException, MXException;

	public abstract void createLFEvent(MboRemote pm, long workorderID)
  	throws RemoteException, MXException;
}
