/*
 * Tests edits to on/off rows: a follow-on work order when an asset is removed, the site and
 * location a removal goes to, shifting a span's times, deleting the row that holds an asset, and
 * non-serialized quantities. Setup reuses PlusASAOnOffJobsTest.boot and adds work type CM and
 * location STORE. ownRow loads an asset as the application does and takes its on/off row for a
 * date. seedSpan builds a position that is empty, then filled, then empty again, with matching
 * ASSETTRANS moves, and span prints those rows for comparison. Each test uses its own block of
 * ids.
 */
package psdi.plusa.app.plusasa;

import static org.junit.Assert.assertEquals;
import static psdi.plusa.HostFixture.rows;
import static psdi.plusa.HostFixture.sql;

import java.sql.Timestamp;

import org.junit.BeforeClass;
import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.plusa.HostFixture;

/** Follow-on work order at removal, non-serialized quantities, span edits and deletes of on/off rows. */
public class PlusASAOnOffEditJobsTest
{
    /**
     * The transaction date used for removals in this class.
     */
    static final Timestamp FEB = Timestamp.valueOf("2024-02-01 00:00:00");

    @BeforeClass
    public static void boot() throws Exception
    {
        PlusASAOnOffJobsTest.boot();
        sql("insert into worktype (worktypeid, worktype, orgid) values (1, 'CM', 'O1')",
            "insert into locations (locationsid, location, siteid, orgid) values (1, 'STORE', 'S1', 'O1')");
    }

    /** Asset n's own on/off row as of the date, through the asset as the application loads it. */
    static MboRemote ownRow(int n, String asOf) throws Exception
    {
        // The as-of date is set on the asset before its PLUSASAONOFF set is read, and the first
        // row of that set is returned.
        MboSetRemote assets = HostFixture.set("ASSET");
        assets.setWhere("assetid = " + n);
        assets.getMbo(0).setValue("plusaasofdate", Timestamp.valueOf(asOf));
        return assets.getMbo(0).getMboSet("PLUSASAONOFF").getMbo(0);
    }

    @Test
    public void removingWithAFollowOnWorkTypeOpensAWorkOrderWhereTheAssetWent() throws Exception
    {
        PlusASAOnOffJobsTest.seed(100);
        // A's location is set to LINE so that the later move to STORE shows in the result.
        sql("update asset set location = 'LINE' where assetid = 101");
        PlusASAOnOffRemote row = PlusASAOnOffJobsTest.position(100);
        // An unknown follow-on work type fails standard validation.
        assertEquals("system/notvalid", HostFixture.refusal(() -> row.setValue("followonworktype", "XX")));
        row.setValue("removeasset", true);
        row.setValue("followonworktype", "CM");
        row.setValue("removetolocation", "STORE");
        row.setValue("transactiondate", FEB);
        row.installRemove();

        // The removal opens a CM work order at STORE for A100.
        assertEquals("[A100 STORE CM]", rows("select assetnum, location, worktype from workorder where assetnum = 'A100'").toString());
        // Asset 101 loses its parent and takes STORE as its location.
        assertEquals("[null STORE]", rows("select parent, location from asset where assetid = 101").toString());
    }

    @Test
    public void aRemovalGoesToAnActiveSiteAndChoosingOneClearsTheLocation() throws Exception
    {
        PlusASAOnOffJobsTest.seed(600);
        // S1 is active and S9 is not.
        sql("insert into site (siteuid, siteid, orgid, active) values (1, 'S1', 'O1', 1), (2, 'S9', 'O1', 0)");
        PlusASAOnOffRemote row = PlusASAOnOffJobsTest.position(600);
        row.setValue("removetolocation", "STORE");
        // An inactive site is refused and the location already chosen stays.
        assertEquals("system/notvalid", HostFixture.refusal(() -> row.setValue("removetosite", "S9")));
        assertEquals("STORE", row.getString("removetolocation"));
        // An accepted site clears the location, since STORE was picked before the site.
        row.setValue("removetosite", "S1");
        assertEquals(true, row.isNull("removetolocation"));
    }

    /**
     * Platform P (n) whose position L1 was empty in January, held asset A (n+1) in February and is
     * empty again from March; A's moves in and out are in ASSETTRANS.
     */
    static void seedSpan(int n) throws Exception
    {
        // Row n is P's own top row; n+1 is L1 empty in January, n+2 is A in L1 in February, n+3 is
        // L1 empty from March, and n+4 is A as its own top from March.
        sql("insert into asset (assetid, assetuid, assetnum, siteid, orgid, parent) values (" + n + "," + n + ",'P" + n + "','S1','O1',null),"
                + "(" + (n + 1) + "," + (n + 1) + ",'A" + n + "','S1','O1',null)",
            "insert into plusasaonoff (plusasaonoffid, assetid, parentassetid, lcn, alc, position, ontime, offtime, siteid, orgid) values "
                + "(" + n + "," + n + ",null,'L','A',null,TIMESTAMP '2024-01-01 00:00:00',null,'S1','O1'),"
                + "(" + (n + 1) + ",null," + n + ",'L1','A','1',TIMESTAMP '2024-01-01 00:00:00',TIMESTAMP '2024-02-01 00:00:00','S1','O1'),"
                + "(" + (n + 2) + "," + (n + 1) + "," + n + ",'L1','A','1',TIMESTAMP '2024-02-01 00:00:00',TIMESTAMP '2024-03-01 00:00:00','S1','O1'),"
                + "(" + (n + 3) + ",null," + n + ",'L1','A','1',TIMESTAMP '2024-03-01 00:00:00',null,'S1','O1'),"
                + "(" + (n + 4) + "," + (n + 1) + ",null,'L','A',null,TIMESTAMP '2024-03-01 00:00:00',null,'S1','O1')",
            "insert into assettrans (assettransid, assetid, assetnum, fromparent, toparent, datemoved) values "
                + "(" + n + "," + (n + 1) + ",'A" + n + "',null,'P" + n + "',TIMESTAMP '2024-02-01 00:00:00'),"
                + "(" + (n + 1) + "," + (n + 1) + ",'A" + n + "','P" + n + "',null,TIMESTAMP '2024-03-01 00:00:00')");
    }

    static String span(int n) throws Exception
    {
        // Returns P's child rows with their times, followed by A's move dates in order.
        return rows("select plusasaonoffid, ontime, offtime from plusasaonoff where parentassetid = " + n + " order by plusasaonoffid")
            + " " + rows("select datemoved from assettrans where assetid = " + (n + 1) + " order by assettransid");
    }

    @Test
    public void editingASpansTimesMovesItsTransactionsAndTheEmptyPositionsBesideIt() throws Exception
    {
        seedSpan(200);
        // Each edit reloads the row through a fresh asset set after the save before it.
        MboRemote row = ownRow(201, "2024-02-15 00:00:00");
        row.setValue("ontime", Timestamp.valueOf("2024-02-05 00:00:00"));
        row.getThisMboSet().save();
        row = ownRow(201, "2024-02-15 00:00:00");
        row.setValue("offtime", Timestamp.valueOf("2024-03-10 00:00:00"));
        row.getThisMboSet().save();

        // Moving the start to Feb 5 ends empty row 201 and moves the first move date to Feb 5;
        // moving the end to Mar 10 starts empty row 203 and moves the second move date.
        assertEquals("[201 2024-01-01 00:00:00 2024-02-05 00:00:00, 202 2024-02-05 00:00:00 2024-03-10 00:00:00,"
            + " 203 2024-03-10 00:00:00 null] [2024-02-05 00:00:00, 2024-03-10 00:00:00]", span(200));
    }

    @Test
    public void deletingTheRowThatHoldsAnAssetReopensThePositionAndTakesTheAssetOff() throws Exception
    {
        seedSpan(300);
        // A is still in the position: its last row stays open and nothing follows it
        sql("delete from plusasaonoff where plusasaonoffid in (303, 304)", "delete from assettrans where assettransid = 301",
            "update plusasaonoff set offtime = null where plusasaonoffid = 302",
            "insert into plusasaonoff (plusasaonoffid, assetid, parentassetid, lcn, alc, ontime, offtime, siteid, orgid) values"
                + " (305, 301, null, 'L', 'A', TIMESTAMP '2023-12-01 00:00:00', TIMESTAMP '2024-02-01 00:00:00', 'S1', 'O1')",
            "update asset set parent = 'P300' where assetid = 301",
            "insert into plusalfcntoffset (plusalfcntoffsetid, onoffid, meterid, ison, count) values (300, 302, 1, 1, 5)");
        // A snapshot is taken so the undelete round trip can be checked against it.
        String before = span(300);

        MboRemote row = ownRow(301, "2024-02-15 00:00:00");
        // Delete followed by undelete and save leaves the rows, moves and the count offset
        // unchanged.
        row.delete();
        row.undelete();
        row.getThisMboSet().save();
        assertEquals(before, span(300));
        assertEquals(1, rows("select 1 from plusalfcntoffset").size());

        row = ownRow(301, "2024-02-15 00:00:00");
        // A real delete reopens empty row 301, drops A's row 302 and its count offset, clears A's
        // parent and reopens A's own row 305.
        row.delete();
        row.getThisMboSet().save();
        // the move in at February is gone; the move out is the one made now
        assertEquals("[301 2024-01-01 00:00:00 null]", rows("select plusasaonoffid, ontime, offtime from plusasaonoff where parentassetid = 300").toString());
        assertEquals("[P300 null]", rows("select fromparent, toparent from assettrans where assetid = 301").toString());
        assertEquals("[]", rows("select 1 from plusalfcntoffset").toString());
        assertEquals("[null]", rows("select parent from asset where assetid = 301").toString());
        assertEquals("[305 2023-12-01 00:00:00 null]", rows("select plusasaonoffid, ontime, offtime from plusasaonoff where assetid = 301").toString());
    }

    @Test
    public void aNonSerializedPositionRecordsQuantitiesOfACatalogueItem() throws Exception
    {
        PlusASAOnOffJobsTest.seed(400);
        // Row 401 is marked non-serialized and already holds quantity 2 of catalogue 400, BOLT,
        // with no work order.
        sql("update plusasaonoff set nonserialized = 1 where plusasaonoffid = 401",
            "insert into plusacacat (plusacacatid, item) values (400, 'BOLT')",
            "insert into workorder (workorderid, wonum, siteid, orgid) values (400, 'W400', 'S1', 'O1')",
            "insert into plusasanonserial (plusasanonserialid, onoffid, quantity, catid, transtime) values (400, 401, 2, 400, TIMESTAMP '2024-01-01 00:00:00')");
        PlusASAOnOffRemote row = PlusASAOnOffJobsTest.position(400);
        MboSetRemote quantities = row.getMboSet("PLUSASANONSERIAL");
        assertEquals("BOLT", quantities.getMbo(0).getString("item"));
        MboRemote added = quantities.add();
        // the lookups copy the catalogue id before the item, and the work order id before its number
        added.setValue("catid", 400L);
        added.setValue("item", "BOLT");
        added.setValue("workorderid", 400L);
        added.setValue("wonum", "W400");
        // A zero quantity is refused as it is set.
        assertEquals("plusasa/quantityZero", HostFixture.refusal(() -> added.setValue("quantity", 0)));
        added.setValue("quantity", 3);
        quantities.save();

        // Ordered newest first: the added row has work order 400, quantity 3 and personid SYSTEM,
        // and the seeded row has neither.
        assertEquals("[401 400 400 3 SYSTEM, 401 400 null 2 null]",
            rows("select onoffid, catid, workorderid, cast(quantity as int), personid from plusasanonserial order by plusasanonserialid desc").toString());
        // The position's quantity is the sum of its rows, 2 + 3 = 5.
        assertEquals(5.0, PlusASAOnOffJobsTest.position(400).getDouble("quantity"), 0);
    }
}
