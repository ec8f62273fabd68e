/*
 * Seeds one engine asset with an on/off record, hour readings, a meter-based PM and two life
 * events. It then checks the values a meter-driven event derives, and how events are deleted and
 * validated through the asset application's relationships. Every test reaches the events through
 * events(), which sets the asset's as-of date and returns the events in ID order. boot inserts all
 * rows once for the class, so the tests share, and can change, the same data.
 */
package psdi.plusa.app.plusalf;

import static org.junit.Assert.assertEquals;

import java.sql.Statement;
import java.sql.Timestamp;

import org.junit.BeforeClass;
import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.plusa.HostFixture;
import psdi.server.MXServer;

/** Life events of an on/off record as the asset application loads them. */
public class PlusALFEventJobsTest
{
    @BeforeClass
    public static void boot() throws Exception
    {
        HostFixture.boot();
        // engine E18 read 1000 hours when its PM meter event started and 1300 a month later; PM P18 is due every 500 hours,
        // alert at 100 and warning at 200 hours after the start; a second event waits on work order 77; work order W78 and
        // technical record SB-9 exist
        try (Statement st = MXServer.getMXServer().getSystemConnection().createStatement())
        {
            // The statements run in array order; the update that ties event 2 to a work order
            // needs the event insert before it.
            for (String s : new String[] {
                "insert into asset (assetid, assetuid, assetnum, siteid, orgid) values (18, 18, 'E18', 'S1', 'O1')",
                "insert into plusasaonoff (plusasaonoffid, assetid, lcn, alc, ontime, siteid, orgid) values (18, 18, 'L', 'A', TIMESTAMP '2024-01-01 00:00:00', 'S1', 'O1')",
                "insert into meterreading (meterreadingid, assetid, assetnum, metername, readingtype, reading, readingdate, siteid) values "
                    + "(1, 18, 'E18', 'HOURS', 'ACTUAL', 1000, TIMESTAMP '2024-01-01 00:00:00', 'S1'), (2, 18, 'E18', 'HOURS', 'ACTUAL', 1300, TIMESTAMP '2024-02-01 00:00:00', 'S1')",
                "insert into pm (pmuid, pmnum, assetnum, siteid, orgid, status, plusaintaction) values (18, 'P18', 'E18', 'S1', 'O1', 'ACTIVE', 'ABS')",
                "insert into pmmeter (pmmeterid, pmnum, siteid, orgid, metername, frequency, plusaalertint, plusawarnint) values (18, 'P18', 'S1', 'O1', 'HOURS', 500, 100, 200)",
                "insert into plusalfevent (plusalfeventid, assetid, pmuid, pmmeterid, activedate, activedatereviewed) values "
                    + "(1, 18, 18, 18, TIMESTAMP '2024-01-01 00:00:00', 1), (2, 18, 18, null, TIMESTAMP '2024-01-01 00:00:00', 1)",
                "update plusalfevent set workorderid = 77 where plusalfeventid = 2",
                "insert into workorder (workorderid, wonum, siteid, orgid) values (78, 'W78', 'S1', 'O1')",
                "insert into plusatr (plusatrid, publication, status) values (9, 'SB-9', 'ACTIVE')"})
                st.executeUpdate(s);
        }
    }

    static MboSetRemote events() throws Exception
    {
        MboSetRemote assets = HostFixture.set("ASSET");
        assets.setWhere("assetid = 18");
        // The as-of date is set on the asset before its events are fetched through the asset's
        // on/off record.
        assets.getMbo(0).setValue("plusaasofdate", Timestamp.valueOf("2024-03-01 00:00:00"));
        MboSetRemote events = assets.getMbo(0).getMboSet("PLUSASAONOFF").getMbo(0).getMboSet("PLUSALFEVENT");
        // Ordering by ID and resetting re-queries the set, so index 0 is event 1, the meter event,
        // and index 1 is event 2.
        events.setOrderBy("plusalfeventid");
        events.reset();
        return events;
    }

    @Test
    public void aMeterEventCountsFromItsActiveDateAndAnEventWithAWorkOrderIsKept() throws Exception
    {
        MboSetRemote events = events();
        MboRemote byMeter = events.getMbo(0);
        // Worked numbers: active is the 1000-hour reading at the active date. since = 1300 - 1000
        // = 300, due = 1000 + 500 = 1500, left = 1500 - 1300 = 200, alert = 1000 + 100 = 1100,
        // warning = 1000 + 200 = 1200.
        assertEquals("1000.0 300.0 1500.0 200.0 1100.0 1200.0 Y", byMeter.getString("active") + " " + byMeter.getDouble("since") + " " + byMeter.getString("due") + " "
            + byMeter.getDouble("left") + " " + byMeter.getDouble("alertcount") + " " + byMeter.getDouble("warningcount") + " " + byMeter.getString("rowcolor"));
        assertEquals("plusalf/nullActiveDate", HostFixture.refusal(() -> byMeter.setValueNull("activedate")));
        assertEquals("plusaasset/dateFuture", HostFixture.refusal(() -> byMeter.setValue("activedate", Timestamp.valueOf("2999-01-01 00:00:00"))));

        // Event 2 carries a work order, so a plain delete followed by a save leaves both events in
        // place.
        events.getMbo(1).delete();
        events.save();
        assertEquals(2, events().count());
        events = events();
        // The delete overload that takes an access modifier, here 2L, does remove it, leaving one
        // event.
        events.getMbo(1).delete(2L);
        events.save();
        assertEquals(1, events().count());
    }

    @Test
    public void anEventShowsItsPmAndTakesAWorkOrderAndPublicationThatExist() throws Exception
    {
        MboRemote event = events().getMbo(0);
        assertEquals("P18", event.getString("pmnum"));
        // An unknown PM ID on its own is accepted, but the PM number that would go with it is
        // refused; the work order and publication follow the same pattern.
        event.setValue("pmuid", 99L);
        assertEquals("system/notvalid", HostFixture.refusal(() -> event.setValue("pmnum", "P99")));
        event.setValue("workorderid", 99L);
        assertEquals("system/notvalid", HostFixture.refusal(() -> event.setValue("wonum", "W99")));
        event.setValue("workorderid", 78L);
        event.setValue("wonum", "W78");
        event.setValue("trid", 99L);
        assertEquals("system/notvalid", HostFixture.refusal(() -> event.setValue("publication", "SB-99")));
        event.setValue("trid", 9L);
        event.setValue("publication", "SB-9");
        // Clearing the publication also clears the technical record ID that was set with it.
        event.setValueNull("publication");
        assertEquals(true, event.isNull("trid"));
    }
}
