/*
 * Stand-in for the host framework's interface CronTask: a task the host runs on a schedule by
 * calling cronAction().
 */
package psdi.server;

import java.rmi.RemoteException;

import psdi.app.system.CrontaskParamInfo;
import psdi.util.MXException;

public interface CronTask
{
    void cronAction();

    CrontaskParamInfo[] getParameters() throws MXException, RemoteException;
}
