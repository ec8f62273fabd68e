/*
 * Business object for one model row under a PLUSATR record. On add it copies the owner's PLUSATRID
 * into TRID. On save it rejects a second live row in the set with the same MODELID and
 * SREXPRESSION. A zombie row cannot be duplicated, and SREXPRESSION and TRID are never copied.
 */
package psdi.plusa.app.plusatr;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValueInfo;
import psdi.mbo.MboValueInfoStatic;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class PlusATRModel extends Mbo implements PlusATRModelRemote {

    public PlusATRModel(MboSet ms) throws RemoteException {
        super(ms);
    }

    public void add()
            throws MXException, RemoteException {
        super.add();
        MboRemote mr = getOwner();
        if(mr != null && mr.isBasedOn("PLUSATR"))
            setValue("TRID", mr.getLong("PLUSATRID"), NOACCESSCHECK);
    }

    protected void save()
            throws MXException, RemoteException {
        if(!toBeDeleted()) {
            MboSetRemote mr = getThisMboSet();
            for(MboRemote m = mr.moveFirst(); m != null; m = mr.moveNext())
                if(!m.toBeDeleted() && m.getLong("MODELID") == getLong("MODELID") && m.getString("SREXPRESSION").equals(getString("SREXPRESSION")) && m.getUniqueIDValue() != getUniqueIDValue()) {
                    MboValueInfoStatic mvi1 = getMboValueInfoStatic("MODEL");
                    MboValueInfoStatic mvi2 = getMboValueInfoStatic("SREXPRESSION");
                    // The message parameter pairs each field's title with its value, for example
                    // Model=X, SR Expression=Y.
                    String params[] = {
                        (new StringBuilder()).append(mvi1.getTitle()).append("=").append(getString("MODEL")).append(", ").append(mvi2.getTitle()).append("=").append(getString("SREXPRESSION")).toString()
                    };
                    throw new MXApplicationException("system", "duplicatekey", params);
                }
        }
        super.save();
    }

    /**
     * A zombie row raises zombieRecord. Any other row is passed to copy, which relies on
     * skipCopyField.
     */
    public MboRemote duplicate()
            throws MXException, RemoteException {
        if(isZombie())
            throw new MXApplicationException("plusatr", "zombieRecord");
        else
            return copy();
    }
    
    /**
     * This never consults the superclass. SREXPRESSION and TRID are skipped, and every other
     * attribute is copied, including ones the base rule might skip.
     */
    protected boolean skipCopyField(MboValueInfo mvi)
    throws RemoteException, MXException
{
	String an = mvi.getAttributeName();
	if(an.equalsIgnoreCase("SREXPRESSION") || an.equalsIgnoreCase("TRID"))
		return true;
	else
		return false;
}

}
