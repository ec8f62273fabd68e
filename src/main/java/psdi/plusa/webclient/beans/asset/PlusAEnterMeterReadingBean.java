/*
 * Dialog bean for entering meter readings on an asset. Opening it requires the METREAD option on
 * PLUSAASSET at the user's default site, and the parent record must already be saved; the parent
 * record is then validated. On execute, the asset with the parent's assetnum is looked up and its
 * autoWogen step runs before the base execute.
 */
package psdi.plusa.webclient.beans.asset;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.plusa.app.asset.PlusAAssetRemote;
import psdi.security.ProfileRemote;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXSession;
import psdi.webclient.system.beans.DataBean;

public class PlusAEnterMeterReadingBean extends DataBean
{

    public PlusAEnterMeterReadingBean()
    {
    }

    protected void initialize()
        throws MXException, RemoteException
    {
        super.initialize();
        boolean canEnterReadings = false;
        MXSession mxs = sessionContext.getMXSession();
        ProfileRemote profile = mxs.getProfile();
        // Authorization is checked only against the profile's default site, not the record's site.
        canEnterReadings = profile.getAppOptionAuth("PLUSAASSET", "METREAD", profile.getDefaultSite());
        if(!canEnterReadings)
            throw new MXApplicationException("plusaasset", "unauthEnterMtrRdngs");
        DataBean parent = getParent();
        if(parent.getMbo().toBeAdded())
            throw new MXApplicationException("plusaasset", "parentNotSaved");
        if(parent != null)
            parent.getMbo().validate();
    }

    public int execute()
        throws MXException, RemoteException
    {
        MboRemote myParent = getParent().getMbo();
        String assetnum = myParent.getString("assetnum");
        PlusAAssetRemote asset = null;
        // The assetnum goes in as a bound parameter typed as ASSET.ASSETNUM, and the result set is
        // built from the parent record under the name $asset.
        SqlFormat sql = new SqlFormat(myParent, "assetnum=:1");
        sql.setObject(1, "ASSET", "ASSETNUM", assetnum);
        MboSetRemote assetSet = myParent.getMboSet("$asset", "ASSET", sql.format());
        if(!assetSet.isEmpty())
            asset = (PlusAAssetRemote)assetSet.getMbo(0);
        // An empty result skips autoWogen, but the base execute still runs.
        if(asset != null)
            asset.autoWogen();
        return super.execute();
    }
}
