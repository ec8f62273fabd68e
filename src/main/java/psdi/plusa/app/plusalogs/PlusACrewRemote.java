/*
 * Remote interface for crew rows; it adds nothing to MboRemote.
 */
package psdi.plusa.app.plusalogs;

import psdi.mbo.MboRemote;

public interface PlusACrewRemote extends MboRemote
{
}
