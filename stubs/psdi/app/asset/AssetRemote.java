/*
 * Stand-in for the host framework's class AssetRemote: the remote view of an asset, with the
 * status change and the meter-driven work generation the project calls on it.
 */
package psdi.app.asset;

import java.rmi.RemoteException;

import psdi.mbo.StatefulMboRemote;
import psdi.util.MXException;

public interface AssetRemote extends StatefulMboRemote
{
	public boolean canChangeMaxStatus(String maxStatus) throws MXException, RemoteException;

	public void autoWogen() throws MXException, RemoteException;
}
