/*
 * After the base row highlight, two tab switches are queued on plusarules_viewtabs, first to tab
 * aaa and then to the tab named by this bean's id, followed by a page refresh.
 */
package psdi.plusa.webclient.beans.asset;

import java.rmi.RemoteException;

import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.WebClientEvent;

public class PlusAAssetCMRulesTableBean extends DataBean
{

    public PlusAAssetCMRulesTableBean()
    {
    }

    public int highlightrow()
        throws MXException, RemoteException
    {
        int retVal = super.highlightrow();
        sessionContext.queueEvent(new WebClientEvent("gototab", "plusarules_viewtabs", "aaa", sessionContext));
        sessionContext.queueEvent(new WebClientEvent("gototab", "plusarules_viewtabs", getId(), sessionContext));
        sessionContext.queueRefreshEvent();
        return retVal;
    }
}
