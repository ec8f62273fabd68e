/*
 * Remote interface for the extended master PM, adding createAssociatedPMs, which takes a set of
 * remote records.
 */
package psdi.plusa.app.masterpm;

import java.rmi.RemoteException;

import psdi.app.masterpm.MasterPMRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

public interface PlusAMasterPMRemote extends MasterPMRemote
{
    void createAssociatedPMs(MboSetRemote metersFreqColumn) throws MXException, RemoteException;
}
