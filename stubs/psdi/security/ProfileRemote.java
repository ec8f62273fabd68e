/*
 * Stand-in for the host framework's interface ProfileRemote: what a user may do and the user's
 * defaults.
 */
package psdi.security;

import java.rmi.Remote;
import java.rmi.RemoteException;

import psdi.util.MXException;

public interface ProfileRemote extends Remote
{
    boolean getAppOptionAuth(String app, String option, String siteId) throws MXException, RemoteException;

    String getDefaultSite() throws MXException, RemoteException;

    String getInsertItemSet() throws MXException, RemoteException;
}
