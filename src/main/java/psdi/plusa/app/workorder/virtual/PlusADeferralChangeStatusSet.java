/*
 * Change-status set for deferrals that builds PlusADeferralChangeStatus records. It decides which
 * records a status change applies to: just the given record when its set has a selection,
 * otherwise the owner's whole set.
 */
package psdi.plusa.app.workorder.virtual;

import java.rmi.RemoteException;
import java.util.Vector;

import psdi.app.common.virtual.ChangeStatusSet;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.NonPersistentMboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.util.MXException;

public class PlusADeferralChangeStatusSet extends ChangeStatusSet implements NonPersistentMboSetRemote {
	
	public PlusADeferralChangeStatusSet(MboServerInterface ms) throws MXException, RemoteException
	    {
	        super(ms);
	    }
    /**
     * Returns the set the status change will be applied to.
     */
    protected MboSetRemote getMboIntoSet(MboRemote mbo) throws MXException,RemoteException{
    	MboSetRemote defSet = mbo.getThisMboSet();
        Vector selection = defSet.getSelection();
        // A null selection is treated the same as an empty one.
        boolean hasSelection = selection != null && !selection.isEmpty();
        MboSetRemote changeDefSet = null;
        if (hasSelection)
        {
            // A new set of the same object is opened for the current user and narrowed to this one
            // record. If the unique ID is named X, the where clause "X= :X" is formatted by
            // SqlFormat with this record's X value.
            changeDefSet = this.getMboServer().getMboSet(mbo.getName(), getUserInfo());
            String uniqueID = mbo.getUniqueIDName();
            SqlFormat sqf = new SqlFormat(mbo, uniqueID + "= :" + uniqueID);
            changeDefSet.setWhere(sqf.format());
        }
        else
        {
            // With no selection, the owner's own set is returned as is, so the change covers every
            // record in it.
            changeDefSet = getOwner().getThisMboSet();
         }
        return changeDefSet;
    }
    /**
     * Each record added to this set is a PlusADeferralChangeStatus, which defaults ASOFDATE to the
     * server date.
     */
    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
    	return new PlusADeferralChangeStatus(ms);
    }
    
    
}
