/*
 * Remote type for PlusAAssetMeter; adds nothing to AssetMeterRemote.
 */
package psdi.plusa.app.asset;

import psdi.app.asset.AssetMeterRemote;

public interface PlusAAssetMeterRemote extends AssetMeterRemote
{
}
