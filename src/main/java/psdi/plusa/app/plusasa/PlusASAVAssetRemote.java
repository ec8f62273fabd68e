/*
 * Remote interface for PlusASAVAsset, adding nothing beyond MboRemote.
 */
package psdi.plusa.app.plusasa;

import psdi.mbo.MboRemote;

public interface PlusASAVAssetRemote extends MboRemote
{

}
