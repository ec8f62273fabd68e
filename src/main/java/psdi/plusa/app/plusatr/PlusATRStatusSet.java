/*
 * Set whose factory builds PlusATRStatus rows, so every row it holds is read-only from
 * construction and fills itself from a PLUSATR owner on add.
 */
package psdi.plusa.app.plusatr;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class PlusATRStatusSet extends MboSet implements PlusATRStatusSetRemote
{
   public PlusATRStatusSet(MboServerInterface ms) throws RemoteException
   {
        super(ms);
    }

    protected Mbo getMboInstance(MboSet ms)
            throws MXException, RemoteException {
        return new PlusATRStatus(ms);
    }    
}
