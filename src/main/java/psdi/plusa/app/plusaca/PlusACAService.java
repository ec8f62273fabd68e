/*
 * Application service for this package; both constructors only hand off to AppService and add no
 * behavior.
 */
package psdi.plusa.app.plusaca;

import java.rmi.RemoteException;

import psdi.server.AppService;
import psdi.server.MXServer;

public class PlusACAService extends AppService implements PlusACAServiceRemote
{
    public PlusACAService() throws RemoteException
    {
    }

	public PlusACAService(MXServer mxServer) throws RemoteException
	{
		super(mxServer);
	}
}
