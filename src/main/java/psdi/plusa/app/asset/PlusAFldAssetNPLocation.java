/*
 * Location field for an asset that shows an inherited location when the asset has none. On change,
 * it writes the chosen value back to the asset's own location before the inherited location action
 * runs.
 */
package psdi.plusa.app.asset;

import java.rmi.RemoteException;

import psdi.app.asset.FldAssetLocation;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboValue;
import psdi.util.MXException;

public class PlusAFldAssetNPLocation extends FldAssetLocation
{
    public PlusAFldAssetNPLocation(MboValue mbv)
        throws MXException
    {
        super(mbv);
    }

    public void initValue()
        throws MXException, RemoteException
    {
        super.initValue();
        MboValue mbv = getMboValue();
        Mbo asset = mbv.getMbo();
        MboRemote location = asset;
        // Walk up the parent chain until an asset with a location is found
        for(; location != null && !location.isNull("parent") && location.isNull("location"); location = location.getMboSet("PARENT").getMbo(0));
        if(location != null && !location.isNull("location"))
            mbv.setValue(location.getString("location"), 11L);
    }

    public void action()
        throws MXException, RemoteException
    {
        // The asset's location is updated before super.action(), so the inherited action runs with
        // the asset already holding the new value. A cleared field clears the location.
        MboValue mbv = getMboValue();
        if(mbv.isNull())
            mbv.getMbo().setValueNull("location", 11L);
        else
            mbv.getMbo().setValue("location", mbv.getString(), 11L);
        super.action();
    }
}
