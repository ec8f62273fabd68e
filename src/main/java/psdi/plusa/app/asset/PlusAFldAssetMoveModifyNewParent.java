/*
 * Guards the new-parent field of an asset move so that rows carrying a plusacatid value cannot be
 * re-parented through it. A read-only flag is set at load, and the inherited action is skipped
 * later.
 */
package psdi.plusa.app.asset;

import java.rmi.RemoteException;

import psdi.app.asset.FldAssetMoveModifyNewParent;
import psdi.mbo.Mbo;
import psdi.mbo.MboConstants;
import psdi.mbo.MboValue;
import psdi.util.MXException;

/**
 * Assets with plusacatid set get READONLY on this field, and the inherited parent-change action is
 * skipped for them.
 */
public class PlusAFldAssetMoveModifyNewParent extends FldAssetMoveModifyNewParent
{
    public PlusAFldAssetMoveModifyNewParent(MboValue mbv)
        throws MXException, RemoteException
    {
        super(mbv);
    }

    public void initValue()
        throws MXException, RemoteException
    {
        super.initValue();
        MboValue mbv = getMboValue();
        Mbo asset = mbv.getMbo();
        // Tested once at load; a plusacatid set later in the session does not change the flag
        // here.
        if(!asset.isNull("plusacatid"))
            mbv.setFlag(MboConstants.READONLY, true);                
    }
    
    public void action()
        throws MXException, RemoteException
    {
        // The check is repeated at action time against the current row, so the inherited move
        // logic runs only while plusacatid is null.
        if(getMboValue().getMbo().isNull("plusacatid"))
            super.action();
    }
}
