/*
 * Adds a checkbox toggle to the position-rules tree. After the inherited toggle, it queues a
 * switch to tab "aaa", then one to "positionrules", then a refresh event.
 */
package psdi.plusa.webclient.beans.plusacm;

import java.rmi.RemoteException;

import psdi.util.MXException;
import psdi.webclient.system.controller.WebClientEvent;

public class PlusACMSysOnSysTreeBean extends PlusACMPositionRulesTreeBean
{
    public void toggleCheckbox(String checkboxid) throws MXException, RemoteException
    {
        super.toggleCheckbox(checkboxid);

        // force a refresh
        sessionContext.queueEvent(new WebClientEvent("gototab", sessionContext.getCurrentAppId(), "aaa", sessionContext));
        sessionContext.queueEvent(new WebClientEvent("gototab", sessionContext.getCurrentAppId(), "positionrules", sessionContext));
        sessionContext.queueRefreshEvent();
    }
}
