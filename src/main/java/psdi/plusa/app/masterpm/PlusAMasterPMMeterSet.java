/*
 * Master PM meter set whose getMboInstance builds PlusAMasterPMMeter records. Rows created through
 * it therefore get that class's copy and save behaviour.
 */
package psdi.plusa.app.masterpm;

import java.rmi.RemoteException;

import psdi.app.masterpm.MasterPMMeterSet;
import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class PlusAMasterPMMeterSet extends MasterPMMeterSet implements PlusAMasterPMMeterSetRemote
{
    public PlusAMasterPMMeterSet(MboServerInterface ms) throws MXException, RemoteException
    {
        super(ms);
    }

    @Override
    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new PlusAMasterPMMeter(ms);
    }
}
