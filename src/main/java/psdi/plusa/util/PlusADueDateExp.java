package psdi.plusa.util;

import java.util.Calendar;
import java.util.Date;

/**
 * A PM's due-date expression, "MM/DD": a calendar day that falls due every year, e.g. "03/31".
 */
public class PlusADueDateExp
{
    private int m_iMonth ;
    private int m_iDay ;
    /**
     * Stays false until setExp accepts an expression; nextDate returns null meanwhile.
     */
    private boolean m_bValid = false ;

    public void setExp(String sExp)
    {
        String s = PlusARap.Trim(sExp) ;
        // Exactly two digits, a slash and two digits after trimming, so "3/31" is refused.
        m_bValid = s.matches("\\d\\d/\\d\\d") ;
        if(!m_bValid)
            return ;
        m_iMonth = Integer.parseInt(s.substring(0,2)) ;
        m_iDay = Integer.parseInt(s.substring(3)) ;
        // Checked against a leap year, so 02/29 is a valid expression.
        m_bValid = dayIn(2000) != null ;
    }

    public boolean isValid()
    {
        return m_bValid ;
    }

    /**
     * The first due day strictly after d, at midnight; null when the expression is not valid.
     * For 02/29 the years without that day are passed over.
     */
    public Date nextDate(Date d)
    {
        if(!m_bValid)
            return null ;
        Calendar c = Calendar.getInstance() ;
        c.setTime(d) ;
        // Starts in d's own year so a day later that year is found. The loop ends because a valid
        // day falls in every year, or for 02/29 in the leap years.
        for(int iYear = c.get(Calendar.YEAR) ; ; iYear++)
        {
            Date due = dayIn(iYear) ;
            if(due != null && due.after(d))
                return due ;
        }
    }

    /**
     * Midnight of the expression's day in the given year, or null when that year has no such
     * day.
     */
    private Date dayIn(int iYear)
    {
        Calendar c = Calendar.getInstance() ;
        // clear() zeroes the time fields, so the date is at midnight.
        c.clear() ;
        // Non-lenient, so 02/30 or 13/01 throws on getTime instead of rolling over into the next
        // month.
        c.setLenient(false) ;
        c.set(iYear,m_iMonth - 1,m_iDay) ;
        try
        {
            return c.getTime() ;
        }
        catch(IllegalArgumentException e)
        {
            return null ;
        }
    }
}
