/*
 * Stand-in for the host framework's class AssetMeterRemote: the remote view of an asset meter.
 */
package psdi.app.asset;

public interface AssetMeterRemote extends psdi.mbo.MboRemote
{
}
