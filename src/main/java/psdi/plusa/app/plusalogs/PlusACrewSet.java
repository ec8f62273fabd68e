/*
 * Set for crew rows whose getMboInstance builds every row as a PlusACrew, so each row gets its
 * init, add and qualification logic.
 */
package psdi.plusa.app.plusalogs;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class PlusACrewSet extends MboSet implements PlusACrewSetRemote
{
    public PlusACrewSet(MboServerInterface ms) throws RemoteException
    {
        super(ms);
    }
    
    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new PlusACrew(ms);
    }
}
