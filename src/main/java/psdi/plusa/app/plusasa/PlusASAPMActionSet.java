/*
 * Set whose rows are PlusASAPMAction objects, which refuses any add while its owner is a PM that
 * has no asset.
 */
package psdi.plusa.app.plusasa;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class PlusASAPMActionSet extends MboSet implements PlusASAPMActionSetRemote
{
	public PlusASAPMActionSet(MboServerInterface ms) throws RemoteException
	{
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
	{
		return new PlusASAPMAction(ms);
	}
	
    public MboRemote addAtIndex(long accessModifier, int ind) throws MXException, RemoteException
    {
        MboRemote owner = getOwner();
        // The check runs before super.addAtIndex, so no row is created; the error uses message
        // group plusasa, key nullAsset. Sets with no owner, or with an owner that is not a PM,
        // pass.
        if (owner != null && owner.isBasedOn("PM") && owner.isNull("assetnum"))
        {
            throw new MXApplicationException("plusasa", "nullAsset");
        }
        
        return super.addAtIndex(accessModifier, ind);
    }

}
