/*
 * Stand-in for the host framework's class AssetMoveDfltSetRemote: the remote view of the non-persistent set holding the defaults of an asset move.
 */
package psdi.app.asset.virtual;

public interface AssetMoveDfltSetRemote extends psdi.mbo.NonPersistentMboSetRemote
{
}
