/*
 * Extends MboSetRemote with no methods of its own and declares only five string constants, each
 * equal to its own name.
 */
package psdi.plusa.app.plusaca;

import psdi.mbo.MboSetRemote;

public interface PlusACAXMasterPMSetRemote extends MboSetRemote {
	public static final String PLUSACMPMSR = "PLUSACMPMSR";
	public static final String MASTERPM = "MASTERPM";
	public static final String PLUSACMPMPATH = "PLUSACMPMPATH";
	public static final String PLUSACACAT = "PLUSACACAT";
	public static final String PLUSACMPMCONFIG = "PLUSACMPMCONFIG";
}
