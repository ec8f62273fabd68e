/*
 * Remote interface for the formula set, holding three string constants, each equal to its own
 * name.
 */
package psdi.plusa.app.plusacm;

import psdi.mbo.MboSetRemote;

/**
 * Interface for PlusACMXFormulaSet class.
 * 
 */

public interface PlusACMXFormulaSetRemote extends MboSetRemote
{

	public static final String PLUSACMFORMULASR = "PLUSACMFORMULASR";
	public static final String PLUSACMFORMULAPATH = "PLUSACMFORMULAPATH";
	public static final String PLUSACMFORMULACONFIG = "PLUSACMFORMULACONFIG";

}
