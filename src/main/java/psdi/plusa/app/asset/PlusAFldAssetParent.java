/*
 * Parent field for an asset that adds a plusacatid consistency check between an asset and its
 * parent to the inherited validation.
 */
package psdi.plusa.app.asset;

import java.rmi.RemoteException;

import psdi.app.asset.FldAssetParent;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboValue;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class PlusAFldAssetParent extends FldAssetParent
{
    public PlusAFldAssetParent(MboValue mbv)
        throws MXException
    {
        super(mbv);
    }

    public PlusAFldAssetParent(MboValue mbv, String relationship)
        throws MXException
    {
        super(mbv, relationship);
    }

    public void validate()
        throws MXException, RemoteException
    {
        super.validate();
        MboValue mbv = getMboValue();
        // A cleared parent, or one the PARENT relationship cannot find, passes without the extra
        // check.
        if(mbv.isNull())
            return;
        Mbo asset = mbv.getMbo();
        MboRemote parent = asset.getMboSet("PARENT").getMbo(0);
        if(parent == null)
            return;
        // Asset and parent must both be configuration-managed or both not
        if(asset.isNull("plusacatid") && !parent.isNull("plusacatid") || !asset.isNull("plusacatid") && parent.isNull("plusacatid"))
            throw new MXApplicationException("plusaasset", "assetCMAsset");
        else
            return;
    }
}
