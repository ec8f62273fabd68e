/*
 * Adds three actions to the work order application. PLUSAINSRE opens only when the work order's
 * asset has a plusacatid, and it stamps plusaasofdate with the server date first. installRemoveGo
 * runs installRemove on the selected tree node of whichever install/remove dialog is open, then
 * closes that dialog. PLUSADEF allows defect creation depending on status.
 */
package psdi.plusa.webclient.beans.workorder;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.plusa.app.plusasa.PlusASAOnOffRemote;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.webclient.beans.workorder.WorkorderAppBean;
import psdi.webclient.system.controller.WebClientEvent;

public class PlusAWOAppBean extends WorkorderAppBean
{

    public PlusAWOAppBean()
    {
    }

    public int PLUSAINSRE()
        throws MXException, RemoteException
    {
        // A missing asset and an asset with no plusacatid give the same noCMAssetForWO error.
        MboSetRemote assetSet = getMbo().getMboSet("ASSET");
        if(assetSet.isEmpty())
            throw new MXApplicationException("plusawo", "noCMAssetForWO");
        MboRemote asset = assetSet.getMbo(0);
        if(asset.isNull("plusacatid"))
            throw new MXApplicationException("plusawo", "noCMAssetForWO");
        // Returning 2 lets the event carry on, so the dialog opens with today's server date
        // already in the as-of field.
        getMbo().setValue("plusaasofdate", MXServer.getMXServer().getDate(), 11L);
        return 2;
    }

    public int installRemoveGo()
        throws RemoteException, MXException
    {
        // The page id decides which data source holds the node to act on; on any other page
        // nothing runs, yet the event is still reported as handled.
        if(app.getCurrentPageId().equals("plusainsre_dialog"))
        {
            ((PlusASAOnOffRemote)app.getDataBean("plusainsre_grid1_tree1_datasrc").getMbo()).installRemove();
            sessionContext.queueEvent(new WebClientEvent("dialogclose", "plusainsre", null, sessionContext));
        } else
        if(app.getCurrentPageId().equals("plusainsre1_dialog"))
        {
            ((PlusASAOnOffRemote)app.getDataBean("plusainsre1_grid1_tree1_datasrc").getMbo()).installRemove();
            sessionContext.queueEvent(new WebClientEvent("dialogclose", "plusainsre1", null, sessionContext));
        }
        return 1;
    }

    /**
     * Defects may be created only while the internal status is not COMP, CLOSE or CAN.
     */
    public int PLUSADEF()
        throws MXException, RemoteException
    {
        // Mapping the display value to the internal WOSTATUS value means a site-defined synonym of
        // COMP, CLOSE or CAN is blocked as well.
        String status = MXServer.getMXServer().getMaximoDD().getTranslator().toInternalString("WOSTATUS", getMbo().getString("STATUS"));
        if(!status.equalsIgnoreCase("COMP") && !status.equalsIgnoreCase("CLOSE") && !status.equalsIgnoreCase("CAN"))
            return 2;
        else
            throw new MXApplicationException("plusawo", "invalidWOStatForDefCreation");
    }
}
