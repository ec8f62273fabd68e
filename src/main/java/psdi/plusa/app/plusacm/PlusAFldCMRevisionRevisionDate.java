/*
 * Checks a revision date on a revision record. initValue captures a reference date: the stored
 * date for an existing record, or the server's current date for a new one. validate then rejects a
 * null date, a date later than that reference, and a date after the record's active or inactive
 * date. It also rejects a date that breaks the order of revision dates among the records in the
 * same set. validate reads originalDate, so it depends on initValue having run first.
 */
package psdi.plusa.app.plusacm;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class PlusAFldCMRevisionRevisionDate extends MboValueAdapter {
    /**
     * Upper bound for the revision date, set only in initValue and null until then.
     */
    protected Date originalDate;

    public PlusAFldCMRevisionRevisionDate(MboValue mbv) {
        super(mbv);
    }

    @Override
    public void initValue() throws MXException, RemoteException {
        super.initValue();

        MboValue mbv = getMboValue();

        // An existing record may keep or lower its loaded date, while a new record is capped at
        // the server's current date.
        if (!(mbv.getMbo().toBeAdded())) {
            originalDate = mbv.getDate();
        } else {
            originalDate = (MXServer.getMXServer()).getDate();
        }
    }

    @Override
    public void validate() throws MXException, RemoteException {
        super.validate();

        MboValue mbv = getMboValue();
        if (mbv.isNull() ) {
            throw new MXApplicationException("system", "null",
                    new String[] { mbv.getColumnTitle() });
        }

        Date revisionDate = mbv.getDate();

        if (revisionDate.after(originalDate)) {
            throw new MXApplicationException("plusacm", "futureRevision");
        }

        Mbo cmRevision = mbv.getMbo();

        // Because && binds tighter than ||, each date is compared only when that column is not
        // null.
        if (!(cmRevision.isNull("activedate")) && revisionDate.after(cmRevision.getDate("activedate")) ||
                !(cmRevision.isNull("inactivedate")) && revisionDate.after(cmRevision.getDate("inactivedate"))) {
            throw new MXApplicationException("plusacm", "revisionAfterDates");
        }

        // Make sure the revision date is not before any previous revision's date.
        int revision = cmRevision.getInt("revision");
        MboSetRemote cmRevisionSet = cmRevision.getThisMboSet();
        int i = 0;
        // Walks the set by index until getMbo returns null. Rows with an equal revision number,
        // this record included, take the else branch, and a date is never after itself.
        for (MboRemote mbo = cmRevisionSet.getMbo(i); mbo != null; mbo = cmRevisionSet.getMbo(i)) {
            if (mbo.getInt("revision") < revision) {
                if (mbo.getDate("revisiondate").after(revisionDate)) {
                    throw new MXApplicationException("plusacm", "revisionDateBeforePreviousRevision");
                }
            } else {
                // Make sure the revision date is not after any later revision's date
                if (revisionDate.after(mbo.getDate("revisiondate"))) {
                    throw new MXApplicationException("plusacm", "revisionDateAfterLaterRevision");
                }
            }
            i++;
        }
    }
}
