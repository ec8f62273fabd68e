/*
 * Actions on a list of build positions that update or convert BDI configurations for the current
 * position. Both actions first run the configuration checks through PlusABDIServer. A
 * PlusABDIInterpreter is then created for the row selected in list_plusabdist_asset_configuration,
 * with a mode letter. Afterwards the configuration table is reloaded, the app bean is told its
 * data changed, and a page refresh is queued.
 */
package psdi.plusa.webclient.beans.asset;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.plusa.util.PlusABDIInterpreter;
import psdi.plusa.util.PlusABDIServer;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;

public class PlusAListBDIStatusBean extends DataBean
{

    public PlusAListBDIStatusBean()
    {
    }

    public int updateMap()
        throws RemoteException, MXException
    {
        MboRemote saOnOff = getMbo();
        DataBean assetConfigurationBean = app.getDataBean("list_plusabdist_asset_configuration");
        // When checkConfigurations returns true, a full check has just run because no status rows
        // existed, so no interpreter is created in that pass.
        if(saOnOff != null && !checkConfigurations(saOnOff))
        {
            MboRemote anBDIStatus = assetConfigurationBean.getMbo();
            if(anBDIStatus != null)
                if(anBDIStatus.getBoolean("currentconfig"))
                    new PlusABDIInterpreter(saOnOff, anBDIStatus.getLong("modelid"), anBDIStatus.getLong("configid"), 'U');
                else
                    new PlusABDIInterpreter(saOnOff, anBDIStatus.getLong("modelid"), anBDIStatus.getLong("configid"), 'C');
        }
        assetConfigurationBean.reloadTable();
        app.getAppBean().fireDataChangedEvent();
        sessionContext.queueRefreshEvent();
        return 1;
    }

    public int convertToConfig()
        throws RemoteException, MXException
    {
        MboRemote saOnOff = getMbo();
        DataBean assetConfigurationBean = app.getDataBean("list_plusabdist_asset_configuration");
        if(saOnOff != null && !checkConfigurations(saOnOff))
        {
            MboRemote anBDIStatus = assetConfigurationBean.getMbo();
            // Conversion applies only to a row that is not the current configuration; mode V is
            // passed.
            if(anBDIStatus != null && !anBDIStatus.getBoolean("currentconfig"))
                new PlusABDIInterpreter(saOnOff, anBDIStatus.getLong("modelid"), anBDIStatus.getLong("configid"), 'V');
        }
        assetConfigurationBean.reloadTable();
        app.getAppBean().fireDataChangedEvent();
        sessionContext.queueRefreshEvent();
        return 1;
    }

    private boolean checkConfigurations(MboRemote saOnOff)
        throws RemoteException, MXException
    {
        boolean checked = false;
        // The first PLUSAANBDISTATUS row decides the path: none means the full check and a true
        // result, otherwise only missing configurations are checked and false is returned.
        if(saOnOff.getMboSet("PLUSAANBDISTATUS").getMbo(0) == null)
        {
            checked = true;
            PlusABDIServer.checkConfigurations(saOnOff);
        } else
        {
            PlusABDIServer.checkMissingConfigurations(saOnOff);
        }
        return checked;
    }
}
