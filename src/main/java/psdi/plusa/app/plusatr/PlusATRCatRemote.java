/*
 * Remote interface for TR category records; adds no members to MboRemote.
 */
package psdi.plusa.app.plusatr;

import psdi.mbo.MboRemote;

public interface PlusATRCatRemote extends MboRemote
{

}
