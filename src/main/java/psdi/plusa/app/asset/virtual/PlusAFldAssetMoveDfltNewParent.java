/*
 * After the parent class's init has run, this field is made read-only when the owning record
 * exists and has a plusacatid value. If there is no owner, or plusacatid is null, the field keeps
 * whatever state the parent set.
 */
package psdi.plusa.app.asset.virtual;

import java.rmi.RemoteException;

import psdi.app.asset.virtual.FldAssetMoveDfltNewParent;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboValue;
import psdi.util.MXException;

public class PlusAFldAssetMoveDfltNewParent extends FldAssetMoveDfltNewParent
{
    public PlusAFldAssetMoveDfltNewParent(MboValue mbv) throws MXException, RemoteException
    {
        super(mbv);
    }
    
    public void init() throws MXException, RemoteException
    {
        super.init();
        final MboValue mbv = this.getMboValue();
        final MboRemote asset = mbv.getMbo().getOwner();
        if (asset != null && !asset.isNull("plusacatid"))
        {
            mbv.setFlag(MboConstants.READONLY, true);
        }
    }
}
