/*
 * Remote interface for PlusASAPMAction records, adding nothing beyond MboRemote.
 */
package psdi.plusa.app.plusasa;

import psdi.mbo.MboRemote;

public interface PlusASAPMActionRemote extends MboRemote
{
}
