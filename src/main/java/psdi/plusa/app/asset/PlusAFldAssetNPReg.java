/*
 * Registration field for an asset that displays plusareg from the nearest asset in the parent
 * chain that has one, and copies any edit back to the asset's own plusareg.
 */
package psdi.plusa.app.asset;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.util.MXException;

public class PlusAFldAssetNPReg extends MboValueAdapter
{

    public PlusAFldAssetNPReg(MboValue mbv)
    {
        super(mbv);
    }
    
    public void initValue()
        throws MXException, RemoteException
    {
        super.initValue();
        MboValue mbv = getMboValue();
        Mbo asset = mbv.getMbo();
        MboRemote registration = asset;
        // Walk up the parent chain until an asset with a registration is found
        for(; registration != null && !registration.isNull("parent") && registration.isNull("plusareg"); registration = registration.getMboSet("PARENT").getMbo(0));
        if(registration != null && !registration.isNull("plusareg"))
            mbv.setValue(registration.getString("plusareg"), 11L);               
    }
    
    public void action()
        throws MXException, RemoteException
    {
        super.action();
        MboValue mbv = getMboValue();
        // Runs after the inherited action and writes with NOACCESSCHECK. A null field clears
        // plusareg rather than leaving the old value.
        if(mbv.isNull())
            mbv.getMbo().setValueNull("plusareg", MboConstants.NOACCESSCHECK);
        else
            mbv.getMbo().setValue("plusareg", mbv.getString(), MboConstants.NOACCESSCHECK);        
    }
}
