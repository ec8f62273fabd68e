/*
 * Remote interface for the PM, with a reviewed setter and the active date that
 * PlusAPMMeter.createLFEvent writes into new events.
 */
package psdi.plusa.app.pm;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.app.pm.PMRemote;
import psdi.util.MXException;

public abstract interface PlusAPMRemote extends PMRemote
{
	public abstract void setReviewed(boolean flag)
	throws RemoteException;

	public abstract Date getActiveDateForLFEvent()
	  throws MXException, RemoteException;
}
