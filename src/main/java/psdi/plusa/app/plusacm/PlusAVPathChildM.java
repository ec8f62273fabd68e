/*
 * Record class for path-child entries, adding only a constructor that passes the set on.
 */
package psdi.plusa.app.plusacm;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;

public class PlusAVPathChildM extends Mbo implements PlusAVPathChildMRemote {

    public PlusAVPathChildM(MboSet ms) throws RemoteException {
        super(ms);
    }
}
