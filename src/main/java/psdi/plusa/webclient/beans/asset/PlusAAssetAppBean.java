/*
 * Adds checks and refresh steps for the asset application's build-position tree to the base asset
 * app bean. The beans plusasaonoff_tree (the tree control) and plusasaonoff_tree_datasrc (its data
 * source) are looked up by id and shared by most methods. Saving and the save prompt also cover
 * the data source. Many action handlers check the selected tree node or build position and throw a
 * message-keyed error when the check fails; otherwise they return 2. Changing the as-of date,
 * clearing it, or moving to another record resets both tree beans and re-enters the view tab.
 */
package psdi.plusa.webclient.beans.asset;

import java.rmi.RemoteException;
import java.util.Vector;

import psdi.mbo.MboRemote;
import psdi.plusa.app.asset.PlusAAssetRemote;
import psdi.plusa.app.plusasa.PlusASAOnOffRemote;
import psdi.plusa.webclient.beans.common.PlusATreeControlBean;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.webclient.beans.asset.AssetAppBean;
import psdi.webclient.system.controller.ControlHandler;
import psdi.webclient.system.controller.Utility;
import psdi.webclient.system.controller.WebClientEvent;

public class PlusAAssetAppBean extends AssetAppBean
{

    public PlusAAssetAppBean()
    {
    }

    protected void initialize()
        throws MXException, RemoteException
    {
        super.initialize();
        // The tree bean may be absent, so the cast result is null-checked before clearing any
        // leftover node selection.
        PlusATreeControlBean treeBean = (PlusATreeControlBean)app.getDataBean("plusasaonoff_tree");
        if(treeBean != null)
            treeBean.setSelectedNodeID(null);
    }

    public int INSERT()
        throws MXException, RemoteException
    {
        int retVal = super.INSERT();
        PlusAAssetRemote asset = (PlusAAssetRemote)getMbo();
        asset.setCheckMeters();
        return retVal;
    }

    public int SAVE()
        throws MXException, RemoteException
    {
        ((PlusAAssetRemote)app.getAppBean().getMbo()).checkCreateTran();
        int retVal = super.SAVE();
        ((PlusATreeControlBean)app.getDataBean("plusasaonoff_tree")).selectnode();
        return retVal;
    }

    public synchronized void save()
        throws MXException
    {
        super.save();
        // The tree data source is saved after the asset so both sets of changes are written.
        app.getDataBean("plusasaonoff_tree_datasrc").save();
    }

    public boolean toBeSaved()
        throws MXException
    {
        try
        {
            // With no current record only the base state is consulted; a RemoteException here is
            // printed and evaluation falls through to the combined check below.
            if(getMbo() == null)
                return super.toBeSaved();
        }
        catch(RemoteException e)
        {
            e.printStackTrace();
        }
        return super.toBeSaved() || app.getDataBean("plusasaonoff_tree_datasrc").toBeSaved();
    }

    public boolean saveYesNoCheck()
        throws MXException
    {
        boolean retVal = super.saveYesNoCheck();
        if(retVal)
        {
            // When the base prompt succeeds, the data source is filtered to plusasaonoffid 0 and
            // reset, which drops the tree rows it held.
            app.getDataBean("plusasaonoff_tree_datasrc").setQbe("plusasaonoffid", "0");
            app.getDataBean("plusasaonoff_tree_datasrc").reset();
        }
        return retVal;
    }

    public int PLUSACHITE()
        throws RemoteException, MXException
    {
        checkAssetNull();
        return 2;
    }

    public int PLUSACHREG()
        throws RemoteException, MXException
    {
        checkAssetNull();
        MboRemote plusASAOnOffMbo = app.getDataBean("plusasaonoff_tree_datasrc").getMbo();
        // The end-item flag is read from the first asset of the selected build position's ASSET
        // relation, not from the main record.
        MboRemote asset = plusASAOnOffMbo.getMboSet("ASSET").getMbo(0);
        if(!asset.getBoolean("plusaisenditem"))
            throw new MXApplicationException("plusaasset", "notEndItem");
        return 2;
    }

    public int PLUSACHSER()
        throws RemoteException, MXException
    {
        checkAssetNull();
        return 2;
    }

    public int PLUSAVWITE()
        throws RemoteException, MXException
    {
        checkAssetNull();
        return 2;
    }

    public int PLUSAVWREG()
        throws RemoteException, MXException
    {
        // Unlike PLUSACHREG, this handler tests the main record for the end-item flag, and it does
        // so before the tree selection is checked.
        MboRemote asset = app.getAppBean().getMbo();
        if(!asset.getBoolean("plusaisenditem"))
            throw new MXApplicationException("plusaasset", "notEndItem");
        checkAssetNull();
        return 2;
    }

    public int PLUSAVWSER()
        throws RemoteException, MXException
    {
        checkAssetNull();
        return 2;
    }

    public int PLUSABDIST()
        throws RemoteException, MXException
    {
        // On the list tab the else below belongs to the flag test. When no records are available
        // for the action, nothing is checked. When flag 0x8000 is set, exactly one selected row is
        // allowed and it must have plusacatid. Otherwise the current record must have plusacatid.
        if(app.onListTab())
        {
            if(app.getResultsBean().hasRecordsForAction())
                if(app.getResultsBean().getTableStateFlags().isFlagSet(0x8000L))
                {
                    Vector selected = app.getResultsBean().getSelection();
                    if(selected.size() > 1)
                        throw new MXApplicationException("plusaasset", "oneRecord");
                    if(((MboRemote)selected.get(0)).isNull("plusacatid"))
                        throw new MXApplicationException("plusaasset", "cmAsset");
                } else
                if(getMbo().isNull("plusacatid"))
                    throw new MXApplicationException("plusaasset", "cmAsset");
        } else
        {
            // Off the list tab the same tree check as the other handlers applies.
            checkAssetNull();
        }
        return 2;
    }

    private void checkAssetNull()
        throws RemoteException, MXException
    {
        PlusATreeControlBean treeBean = (PlusATreeControlBean)app.getDataBean("plusasaonoff_tree");
        MboRemote saOnOff = app.getDataBean("plusasaonoff_tree_datasrc").getMbo();
        // Both a current build-position record and a selected tree node are required; either one
        // missing gives nullSAOnOff before the asset check.
        if(saOnOff == null || treeBean.getSelectedNodeID() == null)
            throw new MXApplicationException("plusaasset", "nullSAOnOff");
        if(saOnOff.isNull("assetid"))
            throw new MXApplicationException("plusaasset", "nullAsset");
        else
            return;
    }

    public int PLUSAINSRE()
        throws RemoteException, MXException
    {
        checkSAOnOff(false, true, false);
        return 2;
    }

    public int PLUSAINRNS()
        throws RemoteException, MXException
    {
        checkSAOnOff(true, false, false);
        return 2;
    }

    public int PLUSAEDINR()
        throws RemoteException, MXException
    {
        checkSAOnOff(false, true, true);
        return 2;
    }

    /**
     * The nonSerialized argument must match the position's nonserialized flag exactly, in either
     * direction. For example, PLUSAINSRE passes (false, true, false), so it needs a serialized
     * position with a parent asset. PLUSAEDINR also requires life offsets to be enabled on that
     * position.
     */
    private void checkSAOnOff(boolean nonSerialized, boolean checkParent, boolean checkMaxVar)
        throws MXException, RemoteException
    {
        MboRemote saOnOff = app.getDataBean("plusasaonoff_tree_datasrc").getMbo();
        if(saOnOff == null)
            throw new MXApplicationException("plusaasset", "nullSAOnOff");
        if(nonSerialized && !saOnOff.getBoolean("nonserialized"))
            throw new MXApplicationException("plusaasset", "notNonSerializedBuildPosition");
        if(!nonSerialized && saOnOff.getBoolean("nonserialized"))
            throw new MXApplicationException("plusaasset", "nonSerializedBuildPosition");
        if(checkParent && saOnOff.isNull("parentassetid"))
            throw new MXApplicationException("plusaasset", "nullParentAsset");
        if(checkMaxVar && !((PlusASAOnOffRemote)saOnOff).lifeOffsetsEnabled())
            throw new MXApplicationException("plusaasset", "lifeOffsets");
    }

    public int setvalue()
        throws MXException, RemoteException
    {
        super.setvalue();
        // The request parameter names which handler property holds the changed attribute, and it
        // defaults to dataattribute. The tree is rebuilt only when that attribute is
        // plusaasofdate.
        String property = sessionContext.getRequest().getParameter("property");
        if(Utility.isNull(property))
            property = "dataattribute";
        ControlHandler handler = sessionContext.getCurrentEventHandler();
        String dataAttribute = handler.getProperty(property);
        if(dataAttribute.equalsIgnoreCase("plusaasofdate"))
            refreshViewTree();
        return 1;
    }

    public int now()
        throws RemoteException, MXException
    {
        // The tree data source is saved before the as-of date is cleared, so edits already made in
        // the tree are written before the rebuild.
        app.getDataBean("plusasaonoff_tree_datasrc").save();
        getMbo().setValueNull("plusaasofdate");
        fireDataChangedEvent();
        refreshViewTree();
        return 1;
    }

    private void refreshViewTree()
        throws MXException
    {
        app.getDataBean("plusasaonoff_tree").reset();
        app.getDataBean("plusasaonoff_tree_datasrc").reset();
        // Going to tab aaa and then to plusaview re-enters the view tab after both tree beans have
        // been reset; the refresh event redraws the page.
        sessionContext.queueEvent(new WebClientEvent("gototab", sessionContext.getCurrentAppId(), "aaa", sessionContext));
        sessionContext.queueEvent(new WebClientEvent("gototab", sessionContext.getCurrentAppId(), "plusaview", sessionContext));
        sessionContext.queueRefreshEvent();
    }

    public int PREVIOUS()
        throws MXException
    {
        // The tree is rebuilt after record navigation, so it shows the newly current asset.
        int retVal = super.PREVIOUS();
        refreshViewTree();
        return retVal;
    }

    public int NEXT()
        throws MXException
    {
        int retVal = super.NEXT();
        refreshViewTree();
        return retVal;
    }
}
