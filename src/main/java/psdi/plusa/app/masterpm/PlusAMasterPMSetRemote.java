/*
 * Remote interface for the extended master PM set, holding two string constants whose values equal
 * their names.
 */
package psdi.plusa.app.masterpm;

import psdi.app.masterpm.MasterPMSetRemote;

public interface PlusAMasterPMSetRemote extends MasterPMSetRemote
{
    public static final String PLUSACAXMASTERPM = "PLUSACAXMASTERPM";
    public static final String PLUSALFPMACTION = "PLUSALFPMACTION";
}
