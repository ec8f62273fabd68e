/*
 * Remote interface for the TR build item set, naming one relationship constant.
 */
package psdi.plusa.app.plusatr;

import psdi.mbo.MboSetRemote;

public interface PlusATRBuildItemSetRemote extends MboSetRemote
{
	public static final String PLUSACMVBUILDITEM = "PLUSACMVBUILDITEM";
}
