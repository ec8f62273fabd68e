package psdi.plusa.app.asset;

import psdi.app.asset.AssetMeterSetRemote;

/**
 * Client reference to 
 * a PlusAAssetMeterSet
 * 
 */
public interface PlusAAssetMeterSetRemote
	extends AssetMeterSetRemote
{
}
