/*
 * Remote interface for PlusASAVAssetSet, adding nothing beyond MboSetRemote.
 */
package psdi.plusa.app.plusasa;

import psdi.mbo.MboSetRemote;

public interface PlusASAVAssetSetRemote extends MboSetRemote
{

}
