/*
 * Checks the dates and counts a life event derives from its PM. A PM with a 30-day frequency gives
 * alert and warning dates at 24 and 27 days; a PM with a due-date expression gives the due date
 * that expression names. pm() saves the PM first so that the event can refer to its generated
 * pmuid.
 */
package psdi.plusa.app.plusalf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.plusa.HostFixture;
import psdi.server.MXServer;

public class PlusALFEventTest
{
    @BeforeClass
    public static void boot() throws Exception
    {
        HostFixture.boot();
    }

    /**
     * Values are set as strings in array order with the 11L access modifier; passing null for
     * dueDateExp gives a PM without an expression.
     */
    private static long pm(String pmnum, String dueDateExp) throws Exception
    {
        MboSetRemote pms = HostFixture.set("PM");
        MboRemote pm = pms.add();
        String[][] values = {{"pmnum", pmnum}, {"siteid", "S1"}, {"status", "INACTIVE"}, {"frequency", "30"},
            {"frequnit", "DAYS"}, {"plusaalertint", "24"}, {"plusawarnint", "27"}, {"plusaduedateexp", dueDateExp}};
        for (String[] v : values)
            pm.setValue(v[0], v[1], 11L);
        pms.save();
        return pm.getLong("pmuid");
    }

    /**
     * Uses Calendar arithmetic, so adding days rolls correctly across month and year ends.
     */
    private static Date daysFrom(Date d, int days)
    {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTime();
    }

    @Test
    public void aLifeEventComputesItsDatesFromThePMFrequencyOrItsDueDateExpression() throws Exception
    {
        // With the active date 10 days back: since = 10, due = active + 30, left = 30 - 10 = 20,
        // alert = active + 24, warning = active + 27. Neither threshold is reached yet, and no row
        // colour is set.
        Date active = daysFrom(MXServer.getMXServer().getDate(), -10);
        MboSetRemote events = HostFixture.set("PLUSALFEVENT");
        MboRemote event = events.add();
        event.setValue("pmuid", pm("PM1", null));
        event.setValue("activedatereviewed", true);
        event.setValue("activedate", active);
        assertEquals(30.0, event.getDouble("frequency"), 0);
        assertEquals(10.0, event.getDouble("since"), 0.01);
        assertEquals(daysFrom(active, 30), event.getDate("duedate"));
        assertEquals(20.0, event.getDouble("left"), 0.01);
        assertEquals(daysFrom(active, 24), event.getDate("alertdate"));
        assertEquals(daysFrom(active, 27), event.getDate("warningdate"));
        assertTrue(event.isNull("rowcolor"));

        // The expression is the month and day of active + 5, a date already 5 days past. The test
        // expects that date, at midnight, as the due date and the row colour E.
        Date day = daysFrom(active, 5);
        MboRemote byExpression = events.add();
        byExpression.setValue("pmuid", pm("PM2", new SimpleDateFormat("MM/dd").format(day)));
        byExpression.setValue("activedate", active);
        // Formatting and re-parsing as yyyy-MM-dd drops the time of day, so only the calendar date
        // is compared.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse(new SimpleDateFormat("yyyy-MM-dd").format(day)),
            byExpression.getDate("duedate"));
        assertEquals("E", byExpression.getString("rowcolor"));
    }
}
