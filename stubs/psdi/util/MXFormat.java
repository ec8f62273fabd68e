/*
 * Stand-in for the host framework's class MXFormat: date formatting helpers.
 */
package psdi.util;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class MXFormat
{
    /** The date at midnight. */
    public static Date getDateOnly(Date date)
    {
        if (date == null)
            return null;
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    public static String dateTimeToString(Date date, Locale locale, TimeZone zone)
    {
        if (date == null)
            return "";
        DateFormat f = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, locale == null ? Locale.getDefault() : locale);
        if (zone != null)
            f.setTimeZone(zone);
        return f.format(date);
    }
}
