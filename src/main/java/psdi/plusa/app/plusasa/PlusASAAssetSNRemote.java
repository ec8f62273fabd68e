package psdi.plusa.app.plusasa;

import psdi.mbo.MboRemote;

/**
 * Remote interface for the PlusASAAssetSN Mbo.
 */

public interface PlusASAAssetSNRemote extends MboRemote
{
}
