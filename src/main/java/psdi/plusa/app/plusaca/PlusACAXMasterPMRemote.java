/*
 * Remote interface for the master PM link; it adds no methods.
 */
package psdi.plusa.app.plusaca;

import psdi.mbo.MboRemote;

public interface PlusACAXMasterPMRemote extends MboRemote
{
}
