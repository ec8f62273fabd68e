/*
 * Checks a date-used value against the matching trip's start and end, then, on crew rows,
 * recomputes the qualified flag.
 */
package psdi.plusa.app.plusalogs;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXFormat;

public class PlusAFldDateUsed extends MboValueAdapter
{
    public PlusAFldDateUsed (MboValue mboValue)
    {
        super(mboValue);
    }
    
    public void validate() throws MXException, RemoteException
    {
        MboValue mboValue = getMboValue();
        Mbo mbo = mboValue.getMbo();
        MboSetRemote tripSet = mbo.getMboSet("$trips","PLUSALOGENTRY",
            "tripnum=:tripnum and logid=:logid and assetnum=:assetnum and siteid=:siteid");
        // No check is made when no trip matches tripnum, logid, assetnum and siteid, or when the
        // date is empty.
        if (!tripSet.isEmpty() && !mboValue.isNull())
        {
            MboRemote trip = tripSet.getMbo(0);
            // Start is cut to midnight while the value is not, so any time on the start day
            // passes: a trip starting at 14:00 still accepts 08:00 that same day.
            Date startDate = MXFormat.getDateOnly(trip.getDate("startdatetime"));
            if (mboValue.getDate().before(startDate))
            {
                throw new MXApplicationException("plusalogs","dateUsedBeforeStart");
            }
            if (!trip.isNull("enddatetime"))
            {
                Date endDate = MXFormat.getDateOnly(trip.getDate("enddatetime"));
                // Both sides are cut to whole days, so any time on the end day passes; a trip with
                // no end date has no upper bound.
                if (MXFormat.getDateOnly(mboValue.getDate()).after(endDate))
                {
                    throw new MXApplicationException("plusalogs","dateUsedAfterEnd");
                }
            }
        }
        if (mbo instanceof PlusACrew)
        {
            ((PlusACrew)mbo).validateQual();
        }
    }
}
