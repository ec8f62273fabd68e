/*
 * Remote interface for the extended master PM meter, adding no methods.
 */
package psdi.plusa.app.masterpm;

import psdi.app.masterpm.MasterPMMeterRemote;

public abstract interface PlusAMasterPMMeterRemote extends MasterPMMeterRemote
{

}
