/*
 * Remote type for the PM set, adding one string constant whose value equals its name.
 */
package psdi.plusa.app.pm;

import psdi.app.pm.PMSetRemote;

public interface PlusAPMSetRemote extends PMSetRemote {
	public static final String PLUSASAPMACTION = "PLUSASAPMACTION";
}
