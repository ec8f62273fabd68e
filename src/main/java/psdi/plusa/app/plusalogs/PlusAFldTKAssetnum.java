/*
 * Asset field that adds to PlusAFldAssetnum by copying the chosen asset's plusaitem into
 * plusacmitem on every record type, not just PlusACM.
 */
package psdi.plusa.app.plusalogs;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.mbo.SqlFormat;
import psdi.util.MXException;

public class PlusAFldTKAssetnum extends PlusAFldAssetnum
{
    public PlusAFldTKAssetnum(MboValue mbv) throws MXException
    {
        super(mbv);
    }
    
    public void action() throws MXException, RemoteException
    {
        // The inherited list filtering and PlusACM handling run before the item copy below.
        super.action();
        MboRemote mbo = getMboValue().getMbo();
        if (!getMboValue().isNull())
        {
            // Looks up the asset by the record's assetnum and siteid columns rather than by the
            // field value itself.
            SqlFormat sqf = new SqlFormat(mbo,"assetnum=:1 and siteid=:2");
            sqf.setObject(1,"ASSET","ASSETNUM",mbo.getString("assetnum"));
            sqf.setObject(2,"ASSET","SITEID",mbo.getString("siteid"));
            MboSetRemote assetSet = mbo.getMboSet("$asset","ASSET",sqf.format());
            MboRemote asset = assetSet.getMbo(0);
            getMboValue("plusacmitem").setValue(asset.getString("plusaitem"));
        }
    }
}
