/*
 * Exercises meters and meter readings reached through an asset's on/off records, along with three
 * asset-application beans. Boot seeds several rows. There are three continuous meters and one
 * gauge. Engine E15 has top on/off record 15 and an empty slot 16 under it. E15 has three asset
 * meters: default active HOURS at S1 anchored at 100 with life 135, inactive CYCLES, and HOURS at
 * S2. There is one actual reading of 135. The onOff and meter helpers find the rows each test
 * works on. Saves write to the shared seeded rows, so a later test sees what an earlier one saved.
 */
package psdi.plusa.app.asset;

import static org.junit.Assert.assertEquals;
import static psdi.plusa.HostFixture.rows;
import static psdi.plusa.HostFixture.sql;

import java.sql.Timestamp;

import org.junit.BeforeClass;
import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.plusa.HostFixture;
import psdi.plusa.app.plusasa.PlusASAHistoryJobsTest;
import psdi.plusa.webclient.beans.asset.PlusAAnchorsBean;
import psdi.plusa.webclient.beans.asset.PlusAEnterMeterReadingBean;
import psdi.plusa.webclient.beans.asset.PlusASiteFilterBean;
import psdi.webclient.system.beans.AppInstance;

/** Meters and meter readings of an on/off record, as the host calls them. */
public class PlusAAssetMeterJobsTest
{
    @BeforeClass
    public static void boot() throws Exception
    {
        HostFixture.boot();
        // engine E15 (top level, hours anchored at 100 on January 1st, read 135 on the 10th) and an empty slot under it
        sql("insert into meter (meterid, metername, metertype) values (1, 'HOURS', 'CONTINUOUS'), (2, 'CYCLES', 'CONTINUOUS'), (3, 'FUEL', 'CONTINUOUS'), (4, 'OIL', 'GAUGE')",
            "insert into asset (assetid, assetuid, assetnum, siteid, orgid, moved, plusatopassetid) values (15, 15, 'E15', 'S1', 'O1', 0, 15)",
            "insert into plusasaonoff (plusasaonoffid, assetid, parentassetid, lcn, alc, ontime, siteid, orgid) values "
                + "(15, 15, null, 'L', 'A', TIMESTAMP '2024-01-01 00:00:00', 'S1', 'O1'), (16, null, 15, 'L1', 'A', TIMESTAMP '2024-01-01 00:00:00', 'S1', 'O1')",
            "insert into assetmeter (assetmeterid, assetnum, metername, siteid, orgid, active, plusaisdefault, plusaanchordate, plusaanchorcount, lifetodate) values "
                + "(15, 'E15', 'HOURS', 'S1', 'O1', 1, 1, TIMESTAMP '2024-01-01 00:00:00', 100, 135),"
                + "(16, 'E15', 'CYCLES', 'S1', 'O1', 0, 0, TIMESTAMP '2024-01-01 00:00:00', 0, 0),"
                + "(17, 'E15', 'HOURS', 'S2', 'O1', 1, 0, TIMESTAMP '2024-01-01 00:00:00', 0, 0)",
            "insert into meterreading (meterreadingid, assetid, assetnum, metername, readingtype, reading, readingdate, siteid) values "
                + "(15, 15, 'E15', 'HOURS', 'ACTUAL', 135, TIMESTAMP '2024-01-10 00:00:00', 'S1')");
    }

    /**
     * Opens E15 and takes the first row of its PLUSASAONOFF set as record 15. Any other id, such
     * as 16 for the empty slot, is fetched through an ad hoc $SLOT relationship filtered on
     * plusasaonoffid.
     */
    static MboRemote onOff(long id) throws Exception
    {
        MboSetRemote assets = HostFixture.set("ASSET");
        assets.setWhere("assetid = 15");
        MboRemote row = assets.getMbo(0).getMboSet("PLUSASAONOFF").getMbo(0);
        if (id == 15)
            return row;
        // The relationship is built from record 15's row, but its where clause alone selects the
        // wanted record.
        MboSetRemote slots = row.getMboSet("$SLOT", "PLUSASAONOFF", "plusasaonoffid = " + id);
        return slots.getMbo(0);
    }

    /**
     * Walks the set from first to last and returns the first meter matching both name and site, or
     * null when none does. The site check matters because E15 has two HOURS meters that differ
     * only by site.
     */
    static MboRemote meter(MboSetRemote meters, String name, String site) throws Exception
    {
        for (MboRemote m = meters.moveFirst(); m != null; m = meters.moveNext())
            if (m.getString("metername").equals(name) && m.getString("siteid").equals(site))
                return m;
        return null;
    }

    @Test
    public void aMeterOfAnOnOffRecordCountsFromItsAnchorAndOneMeterIsTheDefault() throws Exception
    {
        // the meter lists of the asset application: the meters at the asset's site, and of those the active ones
        AppInstance app = PlusASAHistoryJobsTest.app(15, null);
        // The site filter bean shows the record's meters at the asset's site: HOURS and CYCLES at
        // S1 give 2, and the S2 HOURS meter is left out.
        PlusASiteFilterBean site = new PlusASiteFilterBean();
        app.addDataBean("plusameters_table", site, app.getDataBean("plusasaonoff_tree"), "PLUSAASSETMETER");
        assertEquals(2, site.count());
        // After reset, the anchors bean lists only the active meters at that site, and HOURS is
        // the only active one at S1, so the count is 1.
        PlusAAnchorsBean anchors = new PlusAAnchorsBean();
        app.addDataBean("plusaanchors_table", anchors, app.getDataBean("plusasaonoff_tree"), "PLUSAASSETMETER");
        anchors.reset();
        assertEquals(1, anchors.count());

        MboSetRemote meters = onOff(15).getMboSet("PLUSAASSETMETER");
        MboRemote hours = meter(meters, "HOURS", "S1");
        // Current is the life-to-date of 135, and since is current minus the anchor count: 135 −
        // 100 = 35.
        assertEquals("135.0 35.0", hours.getDouble("plusacurrent") + " " + hours.getDouble("plusasince"));
        // Raising the anchor to 110 recomputes since at once: 135 − 110 = 25.
        hours.setValue("plusaanchorcount", 110.0);
        assertEquals(25.0, hours.getDouble("plusasince"), 0);

        // A new meter takes its asset and site from the on/off record, starts active, and is not
        // the default.
        MboRemote added = meters.add();
        assertEquals("E15 S1 false true", added.getString("assetnum") + " " + added.getString("siteid") + " " + added.getBoolean("plusaisdefault") + " " + added.getBoolean("active"));
        // a meter of an on/off record names a meter, its lookup listing the continuous ones, and rolls down from nowhere
        assertEquals(3, added.getList("metername").count());
        // GAS is not a meter, so it is refused as not valid.
        assertEquals("system/notvalid", HostFixture.refusal(() -> added.setValue("metername", "GAS")));
        added.setValue("metername", "FUEL");
        assertEquals("NONE", added.getString("rolldownsource"));
        added.setValue("plusaanchordate", Timestamp.valueOf("2024-01-01 00:00:00"));
        added.setValue("plusaanchorcount", 0.0);
        // Only one meter can be the default, so making FUEL the default clears the flag on HOURS
        // before anything is saved.
        added.setValue("plusaisdefault", true);
        assertEquals(false, hours.getBoolean("plusaisdefault"));
        meters.save();
        assertEquals("[FUEL 1, HOURS 0]", rows("select metername, plusaisdefault from assetmeter where siteid = 'S1' and active = 1 order by metername").toString());

        // The anchored HOURS meter cannot be deleted, and slot 16 holds no asset, so adding a
        // meter under it is refused.
        assertEquals("plusaasset/anchorDelete", HostFixture.refusal(() -> hours.delete()));
        assertEquals("plusaasset/emptyPosition", HostFixture.refusal(() -> onOff(16).getMboSet("PLUSAASSETMETER").add()));
    }

    @Test
    public void aDeltaReadingOfAnOnOffRecordShowsItsTotalAndMovesTheMetersLifeToDate() throws Exception
    {
        MboRemote row = onOff(15);
        MboSetRemote readings = row.getMboSet("PLUSAMETERREADING");
        MboRemote reading = readings.add();
        // its lookup lists the continuous meters anchored on the asset
        MboSetRemote names = reading.getList("metername");
        names.setOrderBy("metername");
        // CYCLES sorts first even though it is inactive, which shows that the lookup does not
        // filter on active.
        assertEquals("CYCLES", names.getMbo(0).getString("metername"));
        reading.setValue("metername", "HOURS");
        reading.setValue("readingdate", Timestamp.valueOf("2024-01-20 00:00:00"));
        // A new reading takes the asset from the record and defaults to DELTA, and its total
        // starts at the meter's life-to-date of 135.
        assertEquals("E15 DELTA 135.0", reading.getString("assetnum") + " " + reading.getString("readingtype") + " " + reading.getDouble("plusatotal"));
        // Saving a delta of 8 moves the meter's life-to-date to 135 + 8 = 143.
        reading.setValue("delta", 8.0);
        readings.save();
        assertEquals("[143.0]", rows("select lifetodate from assetmeter where assetmeterid = 15").toString());

        // Reopening ordered by date puts the seeded actual reading (135) first and the new delta
        // reading second, with a running total of 143.
        readings = onOff(15).getMboSet("PLUSAMETERREADING");
        readings.setOrderBy("readingdate");
        readings.reset();
        assertEquals(143.0, readings.getMbo(1).getDouble("plusatotal"), 0);
        assertEquals("plusaasset/emptyPosition", HostFixture.refusal(() -> onOff(16).getMboSet("PLUSAMETERREADING").add()));
    }

    @Test
    public void aReadingEnteredForASavedAssetMakesItsMeterPMDueAndGeneratesTheWorkOrder() throws Exception
    {
        AppInstance app = PlusASAHistoryJobsTest.app(15, null);
        // The enter-meter-reading bean is attached to the asset app bean on ASSETMETER, so its set
        // holds E15's meters.
        PlusAEnterMeterReadingBean enter = new PlusAEnterMeterReadingBean();
        app.addDataBean("plusaentermeterreading", enter, app.getAppBean(), "ASSETMETER");
        // active PM P15 on E15 falls due at 150 hours; a reading of 150 is entered in the dialog
        sql("insert into pm (pmuid, pmnum, siteid, orgid, assetnum, status, worktype) values (15, 'P15', 'S1', 'O1', 'E15', 'ACTIVE', 'PM')",
            "insert into pmmeter (pmmeterid, pmnum, siteid, orgid, metername, readingatnextwo) values (15, 'P15', 'S1', 'O1', 'HOURS', 150)");
        // Sets the S1 HOURS reading to 150, the value at which P15 falls due, and execute reports
        // 1.
        meter(enter.getMboSet(), "HOURS", "S1").setValue("lastreading", 150.0);
        assertEquals(1, enter.execute());
        // the bean runs work generation on a fresh copy of the asset before it saves the reading: no work order yet
        assertEquals("[150.0] []", rows("select lastreading from assetmeter where assetmeterid = 15") + " " + rows("select pmnum from workorder where pmnum = 'P15'"));
        // the next time the dialog is run on the asset, the saved reading makes P15 due and its work order is generated
        AppInstance again = PlusASAHistoryJobsTest.app(15, null);
        PlusAEnterMeterReadingBean enterAgain = new PlusAEnterMeterReadingBean();
        again.addDataBean("plusaentermeterreading", enterAgain, again.getAppBean(), "ASSETMETER");
        // A fresh app instance reopens E15, so the bean now sees the saved 150 and generates P15's
        // work order as WAPPR with the PM's work type.
        assertEquals(1, enterAgain.execute());
        assertEquals("[P15 E15 WAPPR PM]", rows("select pmnum, assetnum, status, worktype from workorder where pmnum = 'P15'").toString());

        // A new, unsaved asset becomes the current row, and attaching the dialog bean to it is
        // refused with parentNotSaved.
        app.getAppBean().getMboSet().add();
        app.getAppBean().setCurrentRow(0);
        assertEquals("plusaasset/parentNotSaved", HostFixture.refusal(() -> app.addDataBean("plusaentermeterreading2", new PlusAEnterMeterReadingBean(), app.getAppBean(), "ASSETMETER")));
    }
}
