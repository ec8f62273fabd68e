package psdi.plusa.util;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Static date arithmetic for life events and TR frequencies.
 */
public class PlusARapDate
{
    /**
     * Days from dFrom to dTo, with part of a day as a fraction; an earlier dTo gives a negative
     * number. Local time is used, so the 1st to the 31st at the same hour gives 30 across a
     * daylight-saving change.
     */
    public static double differenceDays(Date dTo,Date dFrom)
    {
        TimeZone tz = TimeZone.getDefault() ;
        // Each date is shifted by its own zone offset to local wall-clock time, so midnight to the
        // next midnight across a spring daylight-saving change gives 1.0, not 23/24.
        long lTo = dTo.getTime() + tz.getOffset(dTo.getTime()) ;
        long lFrom = dFrom.getTime() + tz.getOffset(dFrom.getTime()) ;
        return (lTo - lFrom) / 86400000.0 ;
    }

    /**
     * Adds i units to d. The unit is the first letter of a PM frequency unit: D(ays), W(eeks),
     * M(onths) or Y(ears); any other letter, such as the blank for a PM without one, leaves the
     * date as it is.
     */
    public static Date add(Date d,char cUnit,int i)
    {
        Calendar c = Calendar.getInstance() ;
        c.setTime(d) ;
        // Lower-case unit letters count as upper-case.
        switch(Character.toUpperCase(cUnit))
        {
            case 'D': c.add(Calendar.DAY_OF_MONTH,i) ; break ;
            case 'W': c.add(Calendar.WEEK_OF_YEAR,i) ; break ;
            // Months go by the calendar: adding 1 month to January 31 gives the last day of
            // February.
            case 'M': c.add(Calendar.MONTH,i) ; break ;
            case 'Y': c.add(Calendar.YEAR,i) ; break ;
        }
        return c.getTime() ;
    }
}
