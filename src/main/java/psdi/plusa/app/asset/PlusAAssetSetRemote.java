/*
 * Remote type for PlusAAssetSet, adding constants holding object names; PLUSASAONOFF is the name
 * the meter code passes to isBasedOn.
 */
package psdi.plusa.app.asset;

import psdi.app.asset.AssetSetRemote;

/**
 * Client reference to 
 * a PlusAAssetSet
 * 
 */
public interface PlusAAssetSetRemote
	extends AssetSetRemote
{
	public static final String PLUSACACAT = "PLUSACACAT"; 
	public static final String PLUSASAONOFF = "PLUSASAONOFF"; 
	public static final String PLUSATOPASSET = "PLUSATOPASSET"; 
	public static final String PLUSACMMODEL = "PLUSACMMODEL"; 
}
