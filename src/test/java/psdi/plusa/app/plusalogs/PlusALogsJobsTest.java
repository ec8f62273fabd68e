/*
 * Exercises tech logs: trips with their durations and quantities, crews tied to trips, labor
 * lookups for driver and operator, and deleting and duplicating logs with their documents. Each
 * test starts an unsaved log with newLog and adds trips with trip(), which places every trip
 * yesterday from 08:00 to 09:30 so durations and dates compare exactly. Checks are made both at
 * setValue and at save, since some rules refuse a value at once and others only when the set is
 * saved. boot seeds the asset, unit, labor code and qualification statuses that the logs refer to.
 */
package psdi.plusa.app.plusalogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.sql.Statement;
import java.util.Calendar;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.plusa.HostFixture;
import psdi.server.MXServer;

/** Tech logs: trips, crews, driver lookups, deleting and duplicating logs. */
public class PlusALogsJobsTest
{
    @BeforeClass
    public static void boot() throws Exception
    {
        HostFixture.boot();
        try (Statement st = MXServer.getMXServer().getSystemConnection().createStatement())
        {
            st.execute("insert into ASSET (ASSETID, ASSETNUM, SITEID, ORGID) values (1, 'A1', 'S1', 'O1')");
            st.execute("insert into MEASUREUNIT (MEASUREUNITUID, MEASUREUNITID) values (1, 'L')");
            st.execute("insert into LABOR (LABORID, LABORCODE, ORGID) values (1, 'JSMITH', 'O1')");
            // The two statuses of the same qualification differ in status and date, and the later
            // one is dated far ahead.
            st.execute("insert into LABORQUALSTATUS (LABORQUALSTATUSID, LABORCODE, QUALIFICATIONID, ORGID, STATUS, STATUSDATE) values"
                + " (1, 'JSMITH', 'C1', 'O1', 'ACTIVE', TIMESTAMP '2020-01-01 00:00:00'),"
                + " (2, 'JSMITH', 'C1', 'O1', 'INACTIVE', TIMESTAMP '2099-01-01 00:00:00')");
        }
    }

    /**
     * Clearing seconds and milliseconds makes repeated calls return equal dates. Calendar is
     * lenient by default, so an hour of -24 rolls back one more day, to midnight.
     */
    private static Date yesterdayAt(int hour, int minute)
    {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -1);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /**
     * Returns the set rather than the log so the caller can save it.
     */
    private static MboSetRemote newLog(String logid) throws Exception
    {
        MboSetRemote logs = HostFixture.set("PLUSALOGS");
        MboRemote log = logs.add();
        log.setValue("siteid", "S1");
        log.setValue("orgid", "O1");
        log.setValue("logid", logid);
        log.setValue("assetnum", "A1");
        return logs;
    }

    private static MboRemote trip(MboRemote log, String tripnum) throws Exception
    {
        MboRemote entry = log.getMboSet("PLUSALOGENTRY").add();
        entry.setValue("tripnum", tripnum);
        entry.setValue("startdatetime", yesterdayAt(8, 0));
        entry.setValue("enddatetime", yesterdayAt(9, 30));
        return entry;
    }

    @Test
    public void aTripGetsItsDurationAndItsQuantitiesAreChecked() throws Exception
    {
        MboSetRemote logs = newLog("L1");
        MboRemote log = logs.getMbo(0);
        MboRemote entry = trip(log, "T1");
        assertEquals("L1", entry.getString("logid"));
        // 08:00 to 09:30 gives 1.5 hours; the duration is computed and cannot be edited.
        assertEquals(1.5, entry.getDouble("duration"), 1e-9);
        assertEquals("access/fieldreadonly", HostFixture.refusal(() -> entry.setValue("duration", 2.0)));
        entry.setValue("fuelqty", 40.0);
        entry.setValue("units", "L");
        logs.save();

        // A negative quantity is refused at once. A trip quantity without trip units is refused
        // only when the set is saved.
        assertEquals("plusalogs/OnlyPositiveValues", HostFixture.refusal(() -> entry.setValue("tripqty", -1.0)));
        entry.setValue("tripqty", 120.0);
        assertEquals("plusalogs/tripUnitsRequired", HostFixture.refusal(logs::save));
        // Clearing the quantity with an empty string lets the save reach the date check. An end of
        // 07:00, before the 08:00 start, then fails.
        entry.setValue("tripqty", "");
        entry.setValue("enddatetime", yesterdayAt(7, 0));
        assertEquals("labor/finishbeforestart", HostFixture.refusal(logs::save));
    }

    @Test
    public void aTripWithCrewsIsNotDeletedAndOneWithoutIs() throws Exception
    {
        MboSetRemote logs = newLog("L2");
        MboRemote log = logs.getMbo(0);
        MboRemote t1 = trip(log, "T1");
        MboRemote t2 = trip(log, "T2");
        MboRemote crew = log.getMboSet("PLUSACREW").add();
        crew.setValue("tripnum", "T1");
        logs.save();

        // A crew on T1 blocks that trip's delete. T2 has no crew, so after the save only T1
        // remains.
        assertEquals("plusalogs/tripHasCrews", HostFixture.refusal(() -> t1.delete()));
        t2.delete();
        logs.save();
        MboSetRemote entries = HostFixture.set("PLUSALOGENTRY");
        entries.setWhere("logid = 'L2'");
        assertEquals(1, entries.count());
        assertEquals("T1", entries.getMbo(0).getString("tripnum"));
    }

    @Test
    public void aCrewTakesItsTripAndIsQualifiedAndNeedsCountOrDuration() throws Exception
    {
        MboSetRemote logs = newLog("L3");
        MboRemote log = logs.getMbo(0);
        trip(log, "T1");
        logs.save();
        MboRemote crew = log.getMboSet("PLUSACREW").add();
        crew.setValue("tripnum", "T1");
        // Choosing a trip copies its start time and its 1.5-hour duration to the crew; after that,
        // count is read-only.
        assertEquals(yesterdayAt(8, 0), crew.getDate("dateused"));
        assertEquals(1.5, crew.getDouble("duration"), 1e-9);
        assertEquals("access/fieldreadonly", HostFixture.refusal(() -> crew.setValue("count", 3.0)));
        crew.setValue("person", "JSMITH");
        crew.setValue("certification", "C1");
        assertTrue(crew.getBoolean("qualified"));
        // yesterdayAt(-24, 0) rolls back to midnight two days ago, which is before the trip's
        // start.
        assertEquals("plusalogs/dateUsedBeforeStart", HostFixture.refusal(() -> crew.setValue("dateused", yesterdayAt(-24, 0))));
        assertEquals("plusalogs/invalidTripnum", HostFixture.refusal(() -> crew.setValue("tripnum", "T9")));

        // A crew with neither count nor duration blocks the save. Setting a count makes duration
        // read-only and lets the save through.
        MboRemote empty = log.getMboSet("PLUSACREW").add();
        assertEquals("plusalogs/durationAndCountNull", HostFixture.refusal(logs::save));
        empty.setValue("count", 2.0);
        assertTrue(empty.getMboValue("duration").isFlagSet(MboConstants.READONLY));
        logs.save();
    }

    @Test
    public void theDriverAndOperatorAreLaborOfTheLogsOrganization() throws Exception
    {
        MboSetRemote logs = newLog("L4");
        MboRemote entry = trip(logs.getMbo(0), "T1");
        entry.setValue("driver", "JSMITH");
        entry.setValue("operator", "JSMITH");
        // An unknown labor code is refused, and the field keeps its earlier value.
        assertEquals("labor/NotValidLabor", HostFixture.refusal(() -> entry.setValue("driver", "NOBODY")));
        assertEquals("labor/NotValidLabor", HostFixture.refusal(() -> entry.setValue("operator", "NOBODY")));
        assertEquals("JSMITH", entry.getString("driver"));
    }

    @Test
    public void aLogIsDuplicatedWithItsDocumentsAndDeletedOnlyWithoutCrews() throws Exception
    {
        MboSetRemote logs = newLog("L5");
        MboRemote log = logs.getMbo(0);
        log.setValue("hasproblem", true);
        log.setValue("description", "Road log");
        trip(log, "T1");
        log.getMboSet("DOCLINKS").add().setValue("document", "manual.pdf");
        MboRemote crew = log.getMboSet("PLUSACREW").add();
        crew.setValue("count", 1.0);
        logs.save();

        // The copy loses its logid and problem flag but keeps the description and its document
        // links. It needs a new logid before it can be saved.
        MboRemote copy = log.duplicate();
        assertEquals("", copy.getString("logid"));
        assertFalse(copy.getBoolean("hasproblem"));
        assertEquals("Road log", copy.getString("description"));
        assertEquals("manual.pdf", copy.getMboSet("DOCLINKS").getMbo(0).getString("document"));
        copy.setValue("logid", "L6");
        logs.save();
        // The query reads every doclinks row, so it expects exactly these two, one for each log's
        // unique ID.
        assertEquals("[PLUSALOGS " + log.getUniqueIDValue() + " manual.pdf, PLUSALOGS " + copy.getUniqueIDValue() + " manual.pdf]",
            HostFixture.rows("select ownertable, ownerid, document from doclinks order by doclinksid").toString());

        // Deleting a log that has crews is refused. The crew is deleted and the trip rows
        // undeleted before the save, after which the log delete goes through.
        assertEquals("plusalogs/logProbCrewExist", HostFixture.refusal(() -> log.delete()));
        log.getMboSet("PLUSACREW").getMbo(0).delete();
        log.getMboSet("PLUSALOGENTRY").undeleteAll();
        logs.save();
        log.delete();
        logs.save();
        MboSetRemote entries = HostFixture.set("PLUSALOGENTRY");
        entries.setWhere("logid = 'L5'");
        // Deleting the log also removes its trip rows.
        assertTrue(entries.isEmpty());
        assertNotNull(log);
    }
}
