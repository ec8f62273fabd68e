package psdi.plusa.app.plusasa;

import psdi.mbo.MboRemote;

/**
 * Remote view of PlusASAEIReg, with no members of its own.
 */
public interface PlusASAEIRegRemote extends MboRemote
{

}
