/*
 * Stand-in for the host framework's interface MaxVarServiceRemote: the service of max vars, the
 * settings kept in table MAXVARS.
 */
package psdi.server;

import java.rmi.RemoteException;

import psdi.util.MXException;

public interface MaxVarServiceRemote extends AppServiceRemote
{
    String getString(String varName, String orgSite) throws MXException, RemoteException;

    int getInt(String varName, String orgSite) throws MXException, RemoteException;

    boolean getBoolean(String varName, String orgSite) throws MXException, RemoteException;
}
