/*
 * Collection of TR category rows that creates PlusATRCat objects. Like the build sets, it refuses
 * new rows when the owner is based on PLUSATR and its internal status is anything but DRAFT, and
 * it reports the owner's status value in the cannotAddRow message.
 */
package psdi.plusa.app.plusatr;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.StatefulMboRemote;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class PlusATRCatSet extends MboSet implements PlusATRCatSetRemote
{

    public PlusATRCatSet(MboServerInterface ms) throws RemoteException
    {
        super(ms);
    }

    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new PlusATRCat(ms);
    }
    
    public MboRemote addAtIndex(long accessModifier, int ind) throws MXException, RemoteException
    {
    	StatefulMboRemote owner = (StatefulMboRemote)getOwner();
    	if (owner != null && owner.isBasedOn("PLUSATR") && !owner.getInternalStatus().equalsIgnoreCase("DRAFT"))
    	{
    	      String param = owner.getString("status");
    	      Object params[] = { param };
    	      throw new MXApplicationException("plusatr", "cannotAddRow", params);
    	}
    	return super.addAtIndex(accessModifier, ind);
    }
}
