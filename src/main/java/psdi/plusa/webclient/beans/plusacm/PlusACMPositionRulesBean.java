/*
 * Backs a position-rules table in a configuration-management screen. Before returning its set,
 * getMboSet checks that the build datasource belongs to the current PLUSACMMODEL record and, if
 * not, reloads the build tree and filters the datasource to that tree's first build. Highlighting
 * a row queues a switch to tab "aaa", then one to "positionrules", then a refresh. Value lookups
 * return null instead of failing while the table data is not yet built.
 */
package psdi.plusa.webclient.beans.plusacm;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValueData;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.WebClientEvent;

public class PlusACMPositionRulesBean extends DataBean
{
    public int highlightrow() throws MXException, RemoteException
    {
        int retVal = super.highlightrow();
        // The events run in the order they are queued, so "positionrules" is the last tab switch,
        // followed by the refresh.
        sessionContext.queueEvent(new WebClientEvent("gototab", sessionContext.getCurrentAppId(), "aaa", sessionContext));
        sessionContext.queueEvent(new WebClientEvent("gototab", sessionContext.getCurrentAppId(), "positionrules", sessionContext));
        sessionContext.queueRefreshEvent();
        return retVal;
    }

    public MboSetRemote getMboSet() throws MXException, RemoteException
    {
        MboRemote cmModel = app.getAppBean().getMbo();
        // The check runs only when the main record is based on PLUSACMMODEL; otherwise the
        // inherited set is returned untouched.
        if (cmModel != null && cmModel.isBasedOn("PLUSACMMODEL"))
        {
            MboRemote cmBuild = app.getDataBean("build_tree_datasrc").getMbo();
            // A mismatch is found by comparing the build's modelid with the model's unique ID. For
            // example, build modelid 12 against model ID 15 forces a reload, and so does a missing
            // build.
            if (cmBuild == null || cmBuild.getLong("modelid") != cmModel.getUniqueIDValue())
            {
                // Resetting build_tree requeries it, and moving to row 0 makes its first build the
                // current one, which is read just below.
                app.getDataBean("build_tree").reset();
                app.getDataBean("build_tree").setCurrentRow(0);

                // Restricts the build datasource to the build now current in build_tree. This
                // is skipped when build_tree has no row after the reset.
                MboRemote firstBuild = app.getDataBean("build_tree").getMbo();
                if (firstBuild != null)
                {
                    app.getDataBean("build_tree_datasrc").setQbe("plusacmbuildid", Long.toString(firstBuild.getUniqueIDValue()));
                    app.getDataBean("build_tree_datasrc").reset();
                    app.getDataBean("build_tree_datasrc").setCurrentRow(0);
                }
            }
        }
        return super.getMboSet();
    }

    /**
     * Returns null instead of failing when the table data has not been built yet.
     *
     * @see psdi.webclient.system.beans.DataBean#getMboValueData(int, String)
     */
    public synchronized MboValueData getMboValueData(int nRow, String attribute) throws MXException, RemoteException
    {
        MboValueData mvd = null;

        try
        {
            mvd = super.getMboValueData(nRow,attribute);
        }
        catch (NullPointerException np)
        {
            // The NullPointerException is swallowed only while tableData is still null; any other
            // one is rethrown unchanged.
            if (tableData == null)
            {
                return null;
            }
            else
            {
                throw np;
            }
        }
        return mvd;
    }

}
