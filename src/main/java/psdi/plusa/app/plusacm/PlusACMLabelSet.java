/*
 * Label collection whose factory makes every row a PlusACMLabel, so add, delete and undelete rules
 * apply.
 */
package psdi.plusa.app.plusacm;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class PlusACMLabelSet extends MboSet implements PlusACMLabelSetRemote {

    public PlusACMLabelSet(MboServerInterface ms) throws RemoteException {
        super(ms);
    }

    /**
     * Called by the base set for each row it creates or fetches.
     */
    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException {
        return new PlusACMLabel(ms);
    }

}
