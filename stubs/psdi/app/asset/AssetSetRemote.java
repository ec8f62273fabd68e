/*
 * Stand-in for the host framework's class AssetSetRemote: the remote view of a set of assets,
 * with the move that applies their new parent, site and location, and the move's defaults.
 */
package psdi.app.asset;

import java.rmi.RemoteException;

import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

public interface AssetSetRemote extends MboSetRemote
{
	public void moveAsset() throws MXException, RemoteException;

	public void applyAssetMoveDefaults(psdi.app.asset.virtual.AssetMoveDfltSetRemote assetMoveDfltSet, String applytype) throws MXException, RemoteException;
}
