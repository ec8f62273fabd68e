/*
 * Stand-in for the host framework's interface AppServiceRemote: the remote type of an application
 * service (see MXServer.lookup).
 */
package psdi.server;

import java.rmi.Remote;

public interface AppServiceRemote extends Remote
{
}
