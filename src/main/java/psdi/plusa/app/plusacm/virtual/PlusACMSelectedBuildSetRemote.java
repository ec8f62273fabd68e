/*
 * Remote interface that lets a client replace the one build held by the selected-build faux set.
 */
package psdi.plusa.app.plusacm.virtual;

import java.rmi.RemoteException;

import psdi.mbo.FauxMboSetRemote;
import psdi.mbo.MboRemote;
import psdi.util.MXException;

public interface PlusACMSelectedBuildSetRemote extends FauxMboSetRemote
{
	public void updateSelectedBuild (MboRemote cmBuild) throws RemoteException, MXException;
}
