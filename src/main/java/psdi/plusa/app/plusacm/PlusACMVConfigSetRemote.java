/*
 * Remote contract for a record set with a single setDistinct call, callable over RMI.
 */
package psdi.plusa.app.plusacm;

import java.rmi.RemoteException;

import psdi.mbo.MboSetRemote;

public interface PlusACMVConfigSetRemote extends MboSetRemote 
{
	public void setDistinct() throws RemoteException;
}
