/*
 * Application service class with no behaviour of its own. Each constructor only reaches
 * AppService, and the second passes the server along.
 */
package psdi.plusa.app.plusatr;

import java.rmi.RemoteException;

import psdi.server.AppService;
import psdi.server.MXServer;

public class PlusATRService extends AppService implements PlusATRServiceRemote {

    public PlusATRService()
            throws RemoteException {
    }

    public PlusATRService(MXServer mxServer)
            throws RemoteException {
        super(mxServer);
    }
}
