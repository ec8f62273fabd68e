/*
 * Remote interface for PM action records, adding nothing to MboRemote.
 */
package psdi.plusa.app.plusalf;

import psdi.mbo.MboRemote;

public interface PlusALFPMActionRemote extends MboRemote 
{
}
