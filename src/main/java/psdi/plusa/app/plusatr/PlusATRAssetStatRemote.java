package psdi.plusa.app.plusatr;

import psdi.mbo.MboRemote;

/**
 * The MboRemote interface.  Application specific Mbos
 * may add functionality to this interface.
 */

public interface PlusATRAssetStatRemote extends MboRemote
{

}
