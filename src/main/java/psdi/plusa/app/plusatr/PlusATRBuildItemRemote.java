/*
 * Remote interface for TR build item records; adds no members to MboRemote.
 */
package psdi.plusa.app.plusatr;

import psdi.mbo.MboRemote;

public interface PlusATRBuildItemRemote extends MboRemote
{

}
