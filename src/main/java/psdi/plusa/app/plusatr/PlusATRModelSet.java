/*
 * Set of model rows. Its factory builds PlusATRModel objects, and it blocks new rows unless the
 * PLUSATR owner is in internal DRAFT status. autoCreate fills the set with one row for each
 * distinct model found among the saved builds linked to the owner's build items or categories.
 */
package psdi.plusa.app.plusatr;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.StatefulMboRemote;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class PlusATRModelSet extends MboSet
    implements PlusATRModelSetRemote
{

    public PlusATRModelSet(MboServerInterface ms)
        throws RemoteException
    {
        super(ms);
    }

    protected Mbo getMboInstance(MboSet ms)
        throws MXException, RemoteException
    {
        return new PlusATRModel(ms);
    }

    /**
     * This throws noRecordsFound whenever no row is added. That covers an owner that is not a
     * PlusATRRemote, a query with no results, and the case where every model is already present.
     */
    public void autoCreate()
        throws RemoteException, MXException
    {
        boolean autoCreateSuccess = false;
        MboRemote tr = getOwner();
        if(tr != null && tr instanceof PlusATRRemote)
        {
            // The query reads the saved plusatrbuilditem and plusatrcat tables. Unsaved edits in
            // those sets would not be seen, so they must be saved first, or savecontinue is
            // raised.
            if(tr.getMboSet("PLUSATRBUILDITEM").toBeSaved() || tr.getMboSet("PLUSATRCAT").toBeSaved())
                throw new MXApplicationException("inventory", "savecontinue");
            MboSetRemote bs = tr.getMboSet("$AUTOCREATE_TRBUILD", "PLUSACMVBUILD", "plusacmbuilditemid in (select builditemid from plusatrbuilditem where trid = :plusatrid) or plusacacatid in (select catid from plusatrcat where trid = :plusatrid)");
            for(MboRemote b = bs.moveFirst(); b != null; b = bs.moveNext())
            {
                boolean autoCreateExists = false;
                MboRemote m;
                // The scan includes rows added earlier in this loop. For example, with builds for
                // model 5, 5 and 7 and a set already holding 7, only one row, for model 5, is
                // added.
                for(m = moveFirst(); m != null; m = moveNext())
                    if(m.getLong("MODELID") == b.getLong("plusacmmodelid"))
                    {
                        autoCreateExists = true;
                        break;
                    }

                if(!autoCreateExists)
                {
                    m = add();
                    m.setValue("MODELID", b.getLong("plusacmmodelid"), 11L);
                    m.setValue("MODEL", b.getString("model"), 11L);
                    autoCreateSuccess = true;
                }
            }

        }
        if(!autoCreateSuccess)
            throw new MXApplicationException("plusatr", "noRecordsFound");
        else
            return;
    }

    public MboRemote addAtIndex(long accessModifier, int ind)
            throws MXException, RemoteException {
        // This check matches the one in the event set. A non-DRAFT owner raises cannotAddRow with
        // its displayed STATUS.
        StatefulMboRemote mr = (StatefulMboRemote)getOwner();
        if(mr != null && mr.isBasedOn("PLUSATR")) {
            String stat = mr.getInternalStatus();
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
