/*
 * Remote set interface that exposes autoCreate and one string constant, PLUSACMMODEL.
 */
package psdi.plusa.app.plusatr;

import java.rmi.RemoteException;

import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

public interface PlusATRModelSetRemote extends MboSetRemote {
    final String PLUSACMMODEL = "PLUSACMMODEL";
    void autoCreate() throws RemoteException, MXException;
}
