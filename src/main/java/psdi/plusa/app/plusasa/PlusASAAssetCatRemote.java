package psdi.plusa.app.plusasa;

import psdi.mbo.MboRemote;

/**
 * Remote interface for the PlusASAAssetCat Mbo.
 */

public interface PlusASAAssetCatRemote extends MboRemote
{
}
