/*
 * Stand-in for the host framework's class SimpleCronTask: the base of a cron task. It holds the
 * task instance's parameter values and run-as user, which the host sets before it calls
 * cronAction(); a parameter with no value takes the default that getParameters() declares.
 */
package psdi.server;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import psdi.app.system.CrontaskParamInfo;
import psdi.security.UserInfo;
import psdi.util.MXException;

public class SimpleCronTask implements CronTask
{
    private final Map<String, String> params = new HashMap<>();
    private UserInfo runAsUser;

    public void cronAction()
    {
    }

    public CrontaskParamInfo[] getParameters() throws MXException, RemoteException
    {
        return null;
    }

    public void setParam(String name, String value)
    {
        params.put(name.toUpperCase(Locale.ROOT), value);
    }

    public String getParamAsString(String name) throws MXException, RemoteException
    {
        String key = name.toUpperCase(Locale.ROOT);
        if (params.containsKey(key))
            return params.get(key);
        CrontaskParamInfo[] declared = getParameters();
        if (declared != null)
            for (CrontaskParamInfo p : declared)
                if (p.getName().equalsIgnoreCase(name))
                    return p.getDefault();
        return null;
    }

    public void setRunasUserInfo(UserInfo userInfo)
    {
        runAsUser = userInfo;
    }

    /** The run-as user; the server's system user when none was set. */
    public UserInfo getRunasUserInfo() throws MXException, RemoteException
    {
        return runAsUser != null ? runAsUser : MXServer.getMXServer().getSystemUserInfo();
    }
}
