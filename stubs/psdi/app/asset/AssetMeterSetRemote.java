/*
 * Stand-in for the host framework's class AssetMeterSetRemote: the remote view of a set of asset meters.
 */
package psdi.app.asset;

public interface AssetMeterSetRemote extends psdi.mbo.MboSetRemote
{
}
