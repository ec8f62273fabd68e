/*
 * Remote interface for life-event records, adding no methods to MboRemote.
 */
package psdi.plusa.app.plusalf;

import psdi.mbo.MboRemote;

public interface PlusALFEventRemote extends MboRemote
{
}
