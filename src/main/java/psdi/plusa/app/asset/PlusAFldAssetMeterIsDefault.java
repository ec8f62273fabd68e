/*
 * Field class that keeps at most one default meter per set. When the flag is turned on for one
 * asset meter, action clears it on the other rows of the same set.
 */
package psdi.plusa.app.asset;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.util.MXException;

public class PlusAFldAssetMeterIsDefault extends MboValueAdapter
{

    public PlusAFldAssetMeterIsDefault(MboValue mbv)
    {
        super(mbv);
    }

    public void action()
        throws MXException, RemoteException
    {
        super.action();
        MboValue mbv = getMboValue();
        // Turning the flag off changes no other row, so a set can end up with no default at all.
        boolean isDefault = mbv.getBoolean();
        if(isDefault)
        {
            // Only one meter in the set may be the default
            Mbo assetMeter = mbv.getMbo();
            MboSetRemote thisSet = assetMeter.getThisMboSet();
            MboRemote mbo = null;
            int i=0;
            // Walks the set by index until getMbo returns null. The edited row is recognised by
            // its unique ID and skipped, and each other row is set to false with flags 11L.
            for(mbo=thisSet.getMbo(i); mbo != null; mbo = thisSet.getMbo(++i))
                if(mbo.getUniqueIDValue() != assetMeter.getUniqueIDValue())
                    mbo.setValue("plusaisdefault",false,11L);
        }
    }
}
