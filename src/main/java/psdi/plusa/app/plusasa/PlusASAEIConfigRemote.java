package psdi.plusa.app.plusasa;

import psdi.mbo.MboRemote;

/**
 * Remote interface for the PlusASAEIConfig Mbo.
 */

public interface PlusASAEIConfigRemote extends MboRemote
{
}
