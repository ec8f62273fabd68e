/*
 * Remote interface for the extended master PM meter set, adding no methods.
 */
package psdi.plusa.app.masterpm;

import psdi.app.masterpm.MasterPMMeterSetRemote;

public abstract interface PlusAMasterPMMeterSetRemote extends MasterPMMeterSetRemote
{
}
