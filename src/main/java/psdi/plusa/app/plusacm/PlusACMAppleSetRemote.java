/*
 * Remote interface that lets callers run compile on the set.
 */
package psdi.plusa.app.plusacm;

import java.rmi.RemoteException;

import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

public interface PlusACMAppleSetRemote extends MboSetRemote {
	
	public void compile() throws RemoteException, MXException;
	
}
