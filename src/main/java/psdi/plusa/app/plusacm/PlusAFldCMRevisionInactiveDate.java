/*
 * Validates a revision's inactive date against its revision date and its active date, then has the
 * revision recompute its status once the date is set.
 */
package psdi.plusa.app.plusacm;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class PlusAFldCMRevisionInactiveDate extends MboValueAdapter
{
    public PlusAFldCMRevisionInactiveDate(MboValue mbv)
    {
        super(mbv);
    }

    public void validate() throws MXException, RemoteException
    {
        super.validate();

        MboValue mbv = getMboValue();

        if (mbv.isNull())
        {
            return;
        }

        Mbo cmRevision = mbv.getMbo();
        
        if (mbv.getDate().before(cmRevision.getDate("revisiondate")))
        {
            throw new MXApplicationException("plusacm", "dateBeforeRevisionDate");
        }

        // A null inactive date passes; a set one may not fall before the revision date and must be
        // strictly after any active date, so two dates on the same day are rejected.
        if (!cmRevision.isNull("activedate") && !mbv.getDate().after(cmRevision.getDate("activedate")))
        {
            throw new MXApplicationException("plusacm", "dateNotAfterActiveDate");
        }
    }

    /**
     * Casts the owning record to PlusACMRevision to call updateStatus, so this field must only be
     * attached to that class.
     */
    public void action() throws MXException, RemoteException
    {
        super.action();

        ((PlusACMRevision) getMboValue().getMbo()).updateStatus();
    }
}
