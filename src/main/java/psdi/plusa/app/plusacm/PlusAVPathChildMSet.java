package psdi.plusa.app.plusacm;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * Set class whose rows are created as PlusAVPathChildM; nothing else is overridden.
 */
public class PlusAVPathChildMSet extends MboSet implements PlusAVPathChildMSetRemote {

    public PlusAVPathChildMSet(MboServerInterface ms) throws RemoteException {
        super(ms);
    }

    /**
     * Set the return type to our class that extends Mbo;
     * @see psdi.mbo.MboSet#getMboInstance(psdi.mbo.MboSet)
     */
    @Override
    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException {
        return new PlusAVPathChildM(ms);
    }
}
