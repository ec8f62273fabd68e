/*
 * Stand-in for the host framework's class MasterPMMeterRemote: the remote view of a master PM
 * meter, which can tell whether its meter is attached to an asset or location.
 */
package psdi.app.masterpm;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

public interface MasterPMMeterRemote extends MboRemote
{
	public boolean isMeterAttachedToAssetOrLocation(String assetnum, String location) throws MXException, RemoteException;
}
