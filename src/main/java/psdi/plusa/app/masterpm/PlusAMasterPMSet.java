/*
 * Master PM set whose getMboInstance returns PlusAMasterPM. That makes the extended master PM the
 * type its rows are built as.
 */
package psdi.plusa.app.masterpm;

import java.rmi.RemoteException;

import psdi.app.masterpm.MasterPMSet;
import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class PlusAMasterPMSet extends MasterPMSet implements PlusAMasterPMSetRemote
{
    public PlusAMasterPMSet(MboServerInterface ms) throws MXException, RemoteException
    {
        super(ms);
    }

    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new PlusAMasterPM(ms);
    }
}
