/*
 * Validates a revision's active date against its revision date and its inactive date, then has the
 * revision recompute its status once the date is set.
 */
package psdi.plusa.app.plusacm;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class PlusAFldCMRevisionActiveDate extends MboValueAdapter
{
    public PlusAFldCMRevisionActiveDate(MboValue mbv)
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

        // A null active date passes; a set one may not fall before the revision date, and an
        // inactive date, if present, must be strictly later, so two dates on the same day are
        // rejected.
        if (mbv.getDate().before(cmRevision.getDate("revisiondate")))
        {
            throw new MXApplicationException("plusacm", "dateBeforeRevisionDate");
        }

        if (!cmRevision.isNull("inactivedate") && !cmRevision.getDate("inactivedate").after(mbv.getDate()))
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
