package psdi.plusa.app.plusatr;

import psdi.mbo.MboSetRemote;

/**
 * The MboSetRemote interface.  Application specific Mbosets
 * may add functionality to this interface.
 */
public interface PlusATRAssetStatSetRemote extends MboSetRemote
{

}
