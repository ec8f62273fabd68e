/*
 * Stand-in for the host framework's class AppService: the base of an application service, made
 * once by MXServer.lookup from the class registered under its name.
 */
package psdi.server;

import java.rmi.RemoteException;

public class AppService implements AppServiceRemote
{
    private MXServer server;

    public AppService() throws RemoteException
    {
    }

    public AppService(MXServer server) throws RemoteException
    {
        this.server = server;
    }

    public MXServer getMXServer()
    {
        return server != null ? server : MXServer.getMXServer();
    }
}
