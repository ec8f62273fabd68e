/*
 * Top-asset field that computes, for each loaded asset, the assetid of the topmost asset in its
 * installed-position chain, and offers an ASSET lookup keyed on plusatopassetid. initValue finds
 * the parent through getParentMbo. It then climbs open PLUSASAONOFF rows (offtime null) via
 * parentassetid until it reaches a row without one, and that row's assetid becomes the value. With
 * no parent, or no open row for it, the asset's own assetid is used.
 */
package psdi.plusa.app.asset;

import java.rmi.RemoteException;

import psdi.app.common.MboSetEnumeration;
import psdi.mbo.MAXTableDomain;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.mbo.SqlFormat;
import psdi.server.MXServer;
import psdi.util.MXException;

public class PlusAFldAssetTopAsset extends MAXTableDomain
{

    public PlusAFldAssetTopAsset(MboValue mbv)
    {
        super(mbv);
        setRelationship("ASSET", "assetid = :plusatopassetid");
        String target[] = {
            "plusatopassetid"
        };
        String source[] = {
            "assetid"
        };
        setLookupKeyMapInOrder(target, source);
    }

    public void initValue()
        throws MXException, RemoteException
    {
        super.initValue();
        MboValue mbv = getMboValue();
        Mbo asset = mbv.getMbo();
        MboRemote lastSAOnOff = null;
        // An asset with an empty parent field skips the search and becomes its own top asset.
        MboRemote assetParent = asset.isNull("parent") ? null : getParentMbo();
        MboSetRemote saOnOffSet = null;
        if(assetParent != null)
        {
            // A separate set is fetched from the server for the parent's open rows, which is why
            // it is closed once the value is set.
            saOnOffSet = MXServer.getMXServer().getMboSet("PLUSASAONOFF", assetParent.getUserInfo());
            SqlFormat sqf = new SqlFormat(assetParent, "assetid = :assetid and offtime is null");
            saOnOffSet.setWhere(sqf.format());
            saOnOffSet.reset();
            // Follow the installed positions upwards to the topmost asset
            for(MboRemote saOnOff = saOnOffSet.getMbo(0); saOnOff != null;)
            {
                lastSAOnOff = saOnOff;
                if(saOnOff.isNull("parentassetid"))
                    break;
                // Each step opens a $PLUSASAONOFF relationship from the current row. If the next
                // asset has no open row, the loop ends and the last row found decides the value.
                MboSetRemote anotherSet = saOnOff.getMboSet("$PLUSASAONOFF", "PLUSASAONOFF", "assetid = :parentassetid and offtime is null");
                saOnOff = anotherSet.getMbo(0);
            }

        }
        if(lastSAOnOff != null)
            mbv.setValue(lastSAOnOff.getLong("assetid"), 11L);
        else
            mbv.setValue(asset.getLong("assetid"), 11L);
        if(saOnOffSet != null)
            saOnOffSet.close();
    }

    /**
     * Resolves the parent asset. It first looks among the assets of a PLUSANEWASSET owner, reached
     * directly or through a PLUSANEWSUB owner. It then tries the PARENT relationship, and finally
     * the owner itself if it is an ASSET.
     */
    private MboRemote getParentMbo()
        throws RemoteException, MXException
    {
        MboRemote ret = null;
        MboRemote asset = getMboValue().getMbo();
        MboRemote owner = asset.getOwner();
        if(owner != null)
        {
            if(owner.isBasedOn("PLUSANEWSUB"))
                owner = owner.getOwner();
            if(owner != null && owner.isBasedOn("PLUSANEWASSET"))
            {
                // Rows are matched by comparing assetnum with the asset's parent field, so a
                // parent held in the owner's ASSET set is found there before the PARENT
                // relationship is tried.
                MboSetRemote assets = owner.getMboSet("$ASSET", "ASSET", "assetnum = :assetnum and siteid = :siteid");
                MboRemote parent = null;
                for(MboSetEnumeration setEnum = new MboSetEnumeration(assets); setEnum.hasMoreElements();)
                {
                    parent = setEnum.nextMbo();
                    if(parent.getString("assetnum").equals(asset.getString("parent")))
                    {
                        ret = parent;
                        break;
                    }
                }

            }
        }
        if(ret == null)
            ret = asset.getMboSet("PARENT").getMbo(0);
        // The owner, which may by now be the owner above a PLUSANEWSUB, is used only when it is an
        // ASSET and neither search found anything.
        if(ret == null && owner != null && owner.isBasedOn("ASSET"))
            ret = owner;
        return ret;
    }
}
