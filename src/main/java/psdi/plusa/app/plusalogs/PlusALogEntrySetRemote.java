/*
 * Names the problem and crew relationships that entry delete checks for rows.
 */
package psdi.plusa.app.plusalogs;

import psdi.mbo.MboSetRemote;

public interface PlusALogEntrySetRemote extends MboSetRemote {	
    public static final String PLUSALOGPROBLEMS = "PLUSALOGPROBLEMS";
    public static final String PLUSACREWS = "PLUSACREWS";
}
