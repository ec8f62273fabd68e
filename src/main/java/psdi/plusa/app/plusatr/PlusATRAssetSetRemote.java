package psdi.plusa.app.plusatr;

import psdi.mbo.MboSetRemote;

/**
 * The MboSetRemote interface.  Application specific Mbosets
 * may add functionality to this interface.
 */
public interface PlusATRAssetSetRemote extends MboSetRemote
{
	/**
	 * Names used as relationship or object names from the asset set.
	 */
	public static final String ASSET = "ASSET";
	public static final String WORKORDER = "WORKORDER";
	public static final String PLUSATRASSETSTAT = "PLUSATRASSETSTAT";
}
