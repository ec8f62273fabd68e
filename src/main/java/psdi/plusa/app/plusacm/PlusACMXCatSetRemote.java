/*
 * Remote interface for the category link set, carrying five string constants, each equal to its
 * own constant name.
 */
package psdi.plusa.app.plusacm;

import psdi.mbo.MboSetRemote;

/**
 * Interface for PlusACMXCatSet class.
 *
 * 
 */

public interface PlusACMXCatSetRemote extends MboSetRemote
{
	public static final String PLUSACACAT = "PLUSACACAT";
	public static final String PLUSACMITEMCONFIG = "PLUSACMITEMCONFIG";
	public static final String PLUSACMITEMPATH = "PLUSACMITEMPATH";
	public static final String PLUSACMITEMSR = "PLUSACMITEMSR";
	public static final String PLUSACACATSR = "PLUSACACATSR";
}
