/*
 * Stand-in for the host framework's interface MboServerInterface: what records and sets ask of the
 * server (see MXServer).
 */
package psdi.mbo;

import java.rmi.RemoteException;
import java.sql.Connection;

import psdi.security.ConnectionKey;
import psdi.security.ProfileRemote;
import psdi.security.UserInfo;
import psdi.server.MaxVarServiceRemote;
import psdi.util.MXException;

public interface MboServerInterface
{
    MboSetRemote getMboSet(String object, UserInfo userInfo) throws MXException, RemoteException;

    Connection getDBConnection(ConnectionKey key) throws RemoteException;

    void freeDBConnection(ConnectionKey key) throws RemoteException;

    MaxVarServiceRemote getMaxVar() throws RemoteException;

    ProfileRemote getProfile(UserInfo userInfo) throws MXException, RemoteException;
}
