/*
 * Business object for one event row under a PLUSATR record. When a row is added it takes the
 * owner's PLUSATRID as its TRID. When it is saved it is rejected if it duplicates another live row
 * in the same set on eleven fields. Loading a row with a master PM filled makes it read-only, and
 * updateDueAtMasterPM locks or frees the master-PM fields from the date, meter and count values.
 */
package psdi.plusa.app.plusatr;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValueInfo;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class PlusATREvent extends Mbo implements PlusATREventRemote {

    public PlusATREvent(MboSet ms) throws RemoteException {
        super(ms);
    }

    public void init()
            throws MXException {
        super.init();
        try {
            // Runs on every fetch, so a row with DUEATMASTERPMID filled gets READONLY each
            // time it is loaded.
            if(!isNull("DUEATMASTERPMID"))
                setFieldFlag(new String[0], READONLY, true);
        }
        catch(RemoteException e) {
            // The RemoteException is printed, then rethrown as the application error
            // system/remoteexception, because init may only throw MXException.
            e.printStackTrace();
            throw new MXApplicationException("system", "remoteexception");
        }
    }

    public void add()
            throws MXException, RemoteException {
        super.add();
        // A null owner, or an owner not based on PLUSATR, leaves TRID unset. NOACCESSCHECK lets
        // the write through whatever flags the field carries.
        MboRemote mr = getOwner();
        if(mr != null && mr.isBasedOn("PLUSATR"))
            setValue("TRID", mr.getLong("PLUSATRID"), NOACCESSCHECK);
    }

    /**
     * Deleted rows skip the check. For example, two rows that differ only in COUNT, say 100 and
     * 200, both save, but a match on all eleven fields throws duplicateTREvent before anything is
     * written.
     */
    protected void save()
            throws MXException, RemoteException {
        if(!toBeDeleted()) {
            String mySearch[] = {
                "EFFECTIVEDATE", "COMPLYBYDATE", "METERID", "COUNT", "DUEATCOUNT", "DUEATMASTERPMID", "RECURRING", "ASSETMETERID", 
                "ASSETFROMCOUNT", "ASSETTOCOUNT", "ISINITIAL"
            };
            MboSetRemote ms = getThisMboSet();
            for(MboRemote mr = ms.moveFirst(); mr != null; mr = ms.moveNext())
                if(!mr.toBeDeleted() && mr.getUniqueIDValue() != getUniqueIDValue()) {
                    boolean found = true;
                    for(int i = 0; i < mySearch.length; i++)
                        if(!mr.getString(mySearch[i]).equals(getString(mySearch[i]))) {
                            found = false;
                            break;
                        }

                    if(found)
                        throw new MXApplicationException("plusatr", "duplicateTREvent");
                }
        }
        super.save();
    }

    /**
     * TRID is left out of copies. Every other attribute follows the superclass rule.
     */
    protected boolean skipCopyField(MboValueInfo mvi)
            throws RemoteException, MXException {
        if(mvi.getAttributeName().equalsIgnoreCase("TRID"))
            return true;
        else
            return super.skipCopyField(mvi);
    }

    public void updateDueAtMasterPM()
            throws RemoteException, MXException {
        // The master-PM fields stay editable only while compliance date, meter name and count are
        // null and DUEATCOUNT is null or false. Otherwise they are cleared and set to READONLY.
        if(isNull("COMPLYBYDATE") && isNull("METERNAME") && isNull("COUNT") && (isNull("DUEATCOUNT") || !getBoolean("DUEATCOUNT")))
            setFieldFlag(new String[] {
                "DUEATMASTERPMID", "PMNUM"
            }, READONLY, false);
        else {
            setValueNull("DUEATMASTERPMID", 11L);
            setValueNull("PMNUM", 11L);
            setFieldFlag(new String[] {
                "DUEATMASTERPMID", "PMNUM"
            }, READONLY, true);
        }
    }
}
