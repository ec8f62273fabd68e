/*
 * Stand-in for the host framework's class StatusHandler: the rules of a StatefulMbo's status
 * changes. The base allows every change; subclasses check and write (see StatefulMbo.changeStatus).
 */
package psdi.mbo;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.util.MXException;

public class StatusHandler
{
    protected StatefulMbo parent;

    public StatusHandler(StatefulMbo sm)
    {
        this.parent = sm;
    }

    public void checkStatusChangeAuthorization(String desiredStatus) throws MXException, RemoteException
    {
    }

    public void canChangeStatus(String currentStatus, String desiredStatus, long accessModifier) throws MXException, RemoteException
    {
    }

    public void changeStatus(String currentStatus, String desiredStatus, Date date, String memo) throws MXException, RemoteException
    {
    }
}
