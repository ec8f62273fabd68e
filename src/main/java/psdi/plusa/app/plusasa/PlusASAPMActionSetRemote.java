/*
 * Remote set interface that also defines the SECONDARYPM string constant.
 */
package psdi.plusa.app.plusasa;

import psdi.mbo.MboSetRemote;

public interface PlusASAPMActionSetRemote extends MboSetRemote
{
	public static final String SECONDARYPM = "SECONDARYPM";
}
