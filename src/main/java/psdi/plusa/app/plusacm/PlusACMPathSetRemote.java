/*
 * Remote interface through which the path compiler calls calculateSteps on paths.
 */
package psdi.plusa.app.plusacm;

import java.rmi.RemoteException;

import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

public interface PlusACMPathSetRemote extends MboSetRemote
{
	public void calculateSteps()
	throws MXException, RemoteException;
}
