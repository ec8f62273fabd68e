/*
 * After the base table setup, every asset in the set is scanned, and cannotMoveModifyAsset is
 * thrown for the first one that has both plusacatid and a parent. An empty set passes.
 */
package psdi.plusa.webclient.beans.asset;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.webclient.beans.asset.RefreshAssetTablesBean;

public class PlusARefreshAssetTablesBean extends RefreshAssetTablesBean
{
    public PlusARefreshAssetTablesBean()
    {
    }

    public void initialize()
        throws MXException, RemoteException
    {
        super.initialize();
        for(MboRemote asset = mboSetRemote.moveFirst(); asset != null; asset = mboSetRemote.moveNext())
            if(!asset.isNull("plusacatid") && !asset.isNull("parent"))
                throw new MXApplicationException("plusaasset", "cannotMoveModifyAsset");

    }
}
