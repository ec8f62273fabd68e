/*
 * Remote interface for TR build records; adds no members to MboRemote.
 */
package psdi.plusa.app.plusatr;

import psdi.mbo.MboRemote;

public interface PlusATRBuildRemote extends MboRemote
{

}
