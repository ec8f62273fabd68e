/*
 * Checks work-order rules on a booted host in four areas. First, a work order's life event on
 * asset C1 opens at its report date and is closed or dropped with its status. Second, deferrals
 * and their chained extensions move the scheduled finish. Third, plusapublication follows the trid
 * of the work order's life event. Fourth, a work order number entered under an on/off record is
 * validated. boot seeds asset 701 (C1) once, and newWO saves a WAPPR work order for C1. Assertions
 * re-read through wo() or query the database through query(), so they see saved state. The tests
 * share one database, so each uses its own work-order number.
 */
package psdi.plusa.app.workorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.StatefulMboRemote;
import psdi.plusa.HostFixture;
import psdi.server.MXServer;

public class PlusAWOJobsTest
{
    @BeforeClass
    public static void boot() throws Exception
    {
        HostFixture.boot();
        try (Statement st = MXServer.getMXServer().getSystemConnection().createStatement())
        {
            st.executeUpdate("insert into asset (assetid, assetuid, assetnum, siteid, orgid, plusacatid) values (701, 701, 'C1', 'S1', 'O1', 5)");
        }
    }

    /**
     * Parses to local midnight, which matches the 00:00:00 timestamps compared in the SQL checks.
     */
    static Date day(String d) throws Exception
    {
        return new SimpleDateFormat("yyyy-MM-dd").parse(d);
    }

    /**
     * Returns the first column of the first row as a string, or null when the query finds no row.
     */
    static String query(String sql) throws Exception
    {
        try (Statement st = MXServer.getMXServer().getSystemConnection().createStatement(); ResultSet rs = st.executeQuery(sql))
        {
            return rs.next() ? rs.getString(1) : null;
        }
    }

    /**
     * wonum is pasted into the where clause as a quoted literal.
     */
    static MboRemote wo(String wonum) throws Exception
    {
        MboSetRemote wos = HostFixture.set("WORKORDER");
        wos.setWhere("wonum = '" + wonum + "'");
        return wos.getMbo(0);
    }

    /**
     * Saves first and then returns a fresh read, so later changes start from the stored row and
     * its generated workorderid.
     */
    static MboRemote newWO(String wonum) throws Exception
    {
        MboSetRemote wos = HostFixture.set("WORKORDER");
        MboRemote wo = wos.add();
        wo.setValue("wonum", wonum);
        wo.setValue("siteid", "S1");
        wo.setValue("orgid", "O1");
        wo.setValue("status", "WAPPR");
        wo.setValue("assetnum", "C1");
        // The report date 2021-03-01 becomes the life event's activedate, and schedfinish
        // 2021-05-01 is the date that deferrals extend.
        wo.setValue("reportdate", day("2021-03-01"));
        wo.setValue("schedfinish", day("2021-05-01"));
        wos.save();
        return wo(wonum);
    }

    @Test
    public void aWorkOrderKeepsItsLifeEventAndClosesOrDropsItWithItsStatus() throws Exception
    {
        MboRemote wo = newWO("W1");
        String events = "select count(*) from plusalfevent where assetid = 701 and workorderid = " + wo.getLong("workorderid");
        // Exactly one event is open for this work order, starting at its report date.
        assertEquals("1", query(events + " and activedate = timestamp '2021-03-01 00:00:00' and inactivedate is null"));
        ((StatefulMboRemote) wo).changeStatus("COMP", day("2021-03-05"), null);
        // Saving through the work order's own set commits the status change together with its
        // effect on the event.
        wo.getThisMboSet().save();
        // The same event now ends on the status date with the code COMPLETED.
        assertEquals("1", query(events + " and inactivedate = timestamp '2021-03-05 00:00:00' and inactivecode = 'COMPLETED'"));

        MboRemote cancelled = newWO("W2");
        ((StatefulMboRemote) cancelled).changeStatus("CAN", day("2021-03-05"), null);
        cancelled.getThisMboSet().save();
        // A cancelled work order leaves no life event at all, not a closed one.
        assertEquals("0", query("select count(*) from plusalfevent where workorderid = " + cancelled.getLong("workorderid")));
    }

    @Test
    public void deferralsMoveTheFinishDateAndExtensionsChain() throws Exception
    {
        MboRemote wo = newWO("W3");
        MboRemote def = wo.getMboSet("PLUSADEF").add();
        // A duration of 3 counted from the original finish 2021-05-01 gives an extension date of
        // 2021-05-04.
        def.setValue("duration", 3);
        assertEquals(day("2021-05-04"), def.getDate("extdate"));
        // Setting the date works the other way: 2021-05-06 minus 2021-05-01 gives a duration of 5.
        def.setValue("extdate", day("2021-05-06"));
        assertEquals(5, def.getInt("duration"));
        // A date before the original finish 2021-05-01 is refused with this key.
        assertEquals("plusawo/extDateBeforeOrigDate", HostFixture.refusal(() -> def.setValue("extdate", day("2021-04-01"))));
        def.setValue("adjust", true);
        wo.getThisMboSet().save();

        MboRemote saved = wo("W3").getMboSet("PLUSADEF").getMbo(0);
        ((StatefulMboRemote) saved).changeStatus("ACTIVE", MXServer.getMXServer().getDate(), null);
        saved.getThisMboSet().save();
        assertEquals(day("2021-05-06"), wo("W3").getDate("schedfinish"));
        assertEquals(true, wo("W3").getBoolean("plusadef"));
        // While a deferral is active, the finish date is read-only and the active deferral cannot
        // be deleted.
        assertEquals("access/fieldreadonly", HostFixture.refusal(() -> wo("W3").setValue("schedfinish", day("2021-06-01"))));
        MboRemote active = wo("W3").getMboSet("PLUSADEF").getMbo(0);
        assertEquals("plusawo/invalidDefStatForDeletion", HostFixture.refusal(() -> active.delete()));

        MboRemote ext = active.getMboSet("PLUSADEFEXT").add();
        // A new extension starts from the deferral's current date, 2021-05-06.
        assertEquals(day("2021-05-06"), ext.getDate("origdate"));
        ext.setValue("duration", 2);
        ext.setValue("adjust", true);
        active.getThisMboSet().save();
        // Saving a pending extension does not yet set plusaextension.
        assertEquals(false, wo("W3").getBoolean("plusaextension"));
        ext = wo("W3").getMboSet("PLUSADEF").getMbo(0).getMboSet("PLUSADEFEXT").getMbo(0);
        ((StatefulMboRemote) ext).changeStatus("ACTIVE", MXServer.getMXServer().getDate(), null);
        ext.getThisMboSet().save();
        // Activating the extension adds 2 days (2021-05-06 to 2021-05-08), marks the deferral
        // SUPERSEDED and sets plusaextension.
        assertEquals(day("2021-05-08"), wo("W3").getDate("schedfinish"));
        assertEquals("SUPERSEDED", wo("W3").getMboSet("PLUSADEF").getMbo(0).getString("status"));
        assertEquals(true, wo("W3").getBoolean("plusaextension"));

        MboRemote extended = wo("W3").getMboSet("PLUSADEF").getMbo(0);
        MboRemote next = extended.getMboSet("PLUSADEFEXT").add();
        // The next extension chains from the previous date, 2021-05-08, and its duration of 1
        // reaches 2021-05-09 once activated.
        assertEquals(day("2021-05-08"), next.getDate("origdate"));
        next.setValue("duration", 1);
        next.setValue("adjust", true);
        extended.getThisMboSet().save();
        // getMboForUniqueId picks the new extension by its id, because the set now holds two.
        MboRemote saved2 = wo("W3").getMboSet("PLUSADEF").getMbo(0).getMboSet("PLUSADEFEXT").getMboForUniqueId(next.getLong("plusadefextid"));
        ((StatefulMboRemote) saved2).changeStatus("ACTIVE", MXServer.getMXServer().getDate(), null);
        saved2.getThisMboSet().save();
        assertEquals(day("2021-05-09"), wo("W3").getDate("schedfinish"));
        // listagg runs over every plusadefext row; only this test creates extensions, and
        // extension 1 was superseded by extension 2.
        assertEquals("1 SUPERSEDED, 2 ACTIVE", query("select listagg(extension || ' ' || status, ', ') within group (order by extension) from plusadefext"));

        // A second deferral can be saved while one is active, but activating it is refused.
        MboRemote second = wo("W3").getMboSet("PLUSADEF").add();
        second.getThisMboSet().save();
        MboRemote pending = wo("W3").getMboSet("PLUSADEF").getMboForUniqueId(second.getLong("plusadefid"));
        assertEquals("plusawo/activePendingDefExists",
            HostFixture.refusal(() -> ((StatefulMboRemote) pending).changeStatus("ACTIVE", MXServer.getMXServer().getDate(), null)));
    }

    @Test
    public void aWorkOrderShowsTheTechnicalRecordOfItsLifeEvent() throws Exception
    {
        MboRemote wo = newWO("W5");
        // plusapublication stays empty until the life event gets a technical record id; after trid
        // 9 is set in SQL, a fresh read shows 9.
        assertTrue(wo.isNull("plusapublication"));
        try (Statement st = MXServer.getMXServer().getSystemConnection().createStatement())
        {
            st.executeUpdate("update plusalfevent set trid = 9 where workorderid = " + wo.getLong("workorderid"));
        }
        assertEquals(9, wo("W5").getLong("plusapublication"));
    }

    @Test
    public void aWorkOrderNumberUnderAnOnOffRecordNamesAWorkOrderOfItsSite() throws Exception
    {
        // W7 is saved at site S1 so that it exists when it is validated below.
        newWO("W7");
        try (Statement st = MXServer.getMXServer().getSystemConnection().createStatement())
        {
            st.executeUpdate("insert into plusasaonoff (plusasaonoffid, assetid, lcn, alc, ontime, siteid, orgid) values (701, 701, 'L', 'A', timestamp '2021-01-01 00:00:00', 'S1', 'O1')");
        }
        MboSetRemote onOffs = HostFixture.set("PLUSASAONOFF");
        onOffs.setWhere("plusasaonoffid = 701");
        // A $WO relationship whose where clause is 1 = 2 gives an empty set, so a work-order row
        // can be added under the on/off record.
        MboRemote wo = onOffs.getMbo(0).getMboSet("$WO", "WORKORDER", "1 = 2").add();
        // W8 was never saved, so it is refused; the saved W7 on the next line is accepted.
        assertEquals("system/notvalid", HostFixture.refusal(() -> wo.setValue("wonum", "W8")));
        wo.setValue("wonum", "W7");
    }
}
