/*
 * Stand-in for the host framework's class MXSession: a user's session with the server.
 */
package psdi.util;

import java.rmi.RemoteException;

import psdi.mbo.MboSetRemote;
import psdi.security.ProfileRemote;
import psdi.security.UserInfo;
import psdi.server.MXServer;

public class MXSession
{
    private final UserInfo userInfo;

    public MXSession(UserInfo userInfo)
    {
        this.userInfo = userInfo;
    }

    public UserInfo getUserInfo()
    {
        return userInfo;
    }

    public ProfileRemote getProfile() throws MXException, RemoteException
    {
        return MXServer.getMXServer().getProfile(userInfo);
    }

    public MboSetRemote getMboSet(String object) throws MXException, RemoteException
    {
        return MXServer.getMXServer().getMboSet(object, userInfo);
    }
}
