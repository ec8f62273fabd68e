/*
 * Stand-in for the host framework's interface StatefulMboRemote: the remote type of a StatefulMbo.
 */
package psdi.mbo;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.util.MXException;

public interface StatefulMboRemote extends MboRemote
{
    String getInternalStatus() throws MXException, RemoteException;

    String getStatusListName() throws RemoteException;

    void changeStatus(String status, Date date, String memo, long accessModifier) throws MXException, RemoteException;

    void changeStatus(String status, Date date, String memo) throws MXException, RemoteException;

    void changeMaxStatus(String maxStatus, Date date, String memo, long accessModifier) throws MXException, RemoteException;

    void changeMaxStatus(String maxStatus, Date date, String memo) throws MXException, RemoteException;

    MboSetRemote getValidStatusList() throws MXException, RemoteException;
}
