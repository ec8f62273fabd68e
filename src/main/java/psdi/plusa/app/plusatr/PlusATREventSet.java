/*
 * Set of event rows. Its factory builds PlusATREvent objects, and it refuses new rows while the
 * owning PLUSATR record is in any internal status but DRAFT.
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

public class PlusATREventSet extends MboSet implements PlusATREventSetRemote {

    public PlusATREventSet(MboServerInterface ms) throws RemoteException {
        super(ms);
    }

    protected Mbo getMboInstance(MboSet ms)
            throws MXException, RemoteException {
        return new PlusATREvent(ms);
    }

    public MboRemote addAtIndex(long accessModifier, int ind)
            throws MXException, RemoteException {
        // The owner is cast to a stateful type before its type is checked. A null owner skips the
        // check and the row is added.
        StatefulMboRemote mr = (StatefulMboRemote)getOwner();
        if(mr != null && mr.isBasedOn("PLUSATR")) {
            String stat = mr.getInternalStatus();
            // The status is compared by its internal value. The error shows the owner's displayed
            // STATUS, for example cannotAddRow with ACTIVE.
            if(!stat.equalsIgnoreCase("DRAFT")) {
                String param = mr.getString("STATUS");
                Object params[] = {
                    param
                };
                throw new MXApplicationException("plusatr", "cannotAddRow", params);
            }
        }
        return super.addAtIndex(accessModifier, ind);
    }
}
