/*
 * Remote interface through which callers reach PlusASAService's descendant-list, on/off,
 * unknown-build and revision lookups.
 */
package psdi.plusa.app.plusasa;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.mbo.MboRemote;
import psdi.security.UserInfo;
import psdi.server.AppServiceRemote;
import psdi.util.MXException;

public interface PlusASAServiceRemote extends AppServiceRemote
{
    /**
     * Returns a comma-separated ID string that starts with assetID, in the form addChildren places
     * inside an SQL in clause.
     */
    public String getChildren(long assetID, Date date, UserInfo userInfo) throws RemoteException, MXException;

    public MboRemote getSAOnOff(UserInfo userInfo, long assetID, Date asOfDateTime) throws RemoteException, MXException;

    public long getOrCreateUnknownBuildID(UserInfo userInfo) throws RemoteException, MXException;

    public MboRemote getRevision(long buildID, UserInfo userInfo) throws RemoteException, MXException;

}
