/*
 * MboSet whose getMboInstance makes each row it creates a PlusASAEIConfig; all other set behavior
 * is inherited from MboSet unchanged.
 */
package psdi.plusa.app.plusasa;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class PlusASAEIConfigSet extends MboSet implements PlusASAEIConfigSetRemote
{
    public PlusASAEIConfigSet(MboServerInterface ms) throws RemoteException
    {
        super(ms);
    }

    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new PlusASAEIConfig(ms);
    }
    
}
