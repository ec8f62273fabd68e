/*
 * MboSet whose getMboInstance makes each row it creates a PlusASANonSerial, so those rows get its
 * init and add behavior.
 */
package psdi.plusa.app.plusasa;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class PlusASANonSerialSet extends MboSet implements PlusASANonSerialSetRemote
{
    public PlusASANonSerialSet(MboServerInterface ms) throws RemoteException
    {
        super(ms);
    }

    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new PlusASANonSerial(ms);
    }
    
}
