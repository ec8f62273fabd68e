/*
 * Drives PlusASAOnOff through the host's object layer and checks the results in the plusasaonoff,
 * asset and assettrans tables with plain SQL. Each test seeds its own block of ids through
 * seed(n), so all tests can share one booted database: parent n, installed asset n+1 and free
 * asset n+2. position() reaches a position the way the tree does: it opens the asset's top-level
 * on/off row, expands it and takes a child. The test then sets transient fields such as
 * removeasset or installasset and calls installRemove, or it edits a row and saves. onOff lists
 * every row of a block in id order, so one assertion covers the whole on/off history.
 */
package psdi.plusa.app.plusasa;

import static psdi.plusa.HostFixture.rows;
import static psdi.plusa.HostFixture.sql;
import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.NonPersistentMboSet;
import psdi.plusa.HostFixture;
import psdi.plusa.mbo.RapHierarchicalMbo;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXApplicationYesNoCancelException;

/** Install, remove, swap, edit and undo, indirect readings: PlusASAOnOff as the host calls it. */
public class PlusASAOnOffJobsTest
{
    /**
     * Every move uses this transaction date. The seeded rows all start on 1 January, so each move
     * lands one month after the install.
     */
    static final Timestamp FEB = Timestamp.valueOf("2024-02-01 00:00:00");

    @BeforeClass
    public static void boot() throws Exception
    {
        // Boots once per class. Tests insert into their own id ranges rather than clearing tables
        // between runs.
        HostFixture.boot();
        // the build of positions not known to any model, as PlusASAService keeps it
        sql("insert into plusacmbuilditem (plusacmbuilditemid, name) values (1, 'UNKNOWN')",
            "insert into plusacmbuild (plusacmbuildid, builditemid, lcn, alc, indicator, indenture, modelid) values (1, 1, '0', '00', 'S', 2, 0)",
            "insert into plusacmlabel (plusacmlabelid, builditemid, label) values (1, 1, 'UNK')");
    }

    /**
     * Parent P (id n) with its own top-level row; asset A (n+1) installed in position L1 of P
     * since January; asset B (n+2) in no position, with its own top-level row.
     */
    static void seed(int n) throws Exception
    {
        // By default position L1 holds asset n+1, and that asset's parent column names Pn.
        seed(n, true);
    }

    static void seed(int n, boolean filled) throws Exception
    {
        // Row ids equal asset ids, so onOff's order by plusasaonoffid lists the seeded rows first
        // and rows added later after them. With filled false, asset A keeps no parent and the L1
        // row has a null assetid, which makes an empty position. Rows n and n+2 have no parent and
        // are the top-level rows of P and B.
        sql("insert into asset (assetid, assetuid, assetnum, siteid, orgid, parent) values (" + n + "," + n + ",'P" + n + "','S1','O1',null),"
                + "(" + (n + 1) + "," + (n + 1) + ",'A" + n + "','S1','O1'," + (filled ? "'P" + n + "'" : "null") + "),(" + (n + 2) + "," + (n + 2) + ",'B" + n + "','S1','O1',null)",
            "insert into plusasaonoff (plusasaonoffid, assetid, parentassetid, lcn, alc, position, label, name, ontime, siteid, orgid) values "
                + "(" + n + "," + n + ",null,'L','A',null,null,'PLAT',TIMESTAMP '2024-01-01 00:00:00','S1','O1'),"
                + "(" + (n + 1) + "," + (filled ? "" + (n + 1) : "null") + "," + n + ",'L1','A','1','LB','ENG',TIMESTAMP '2024-01-01 00:00:00','S1','O1'),"
                + "(" + (n + 2) + "," + (n + 2) + ",null,'L','A',null,null,'ENG',TIMESTAMP '2024-01-01 00:00:00','S1','O1')");
    }

    /** The position row under parent P as the tree shows it: P's row, expanded, first child. */
    static PlusASAOnOffRemote position(int n) throws Exception
    {
        return position(n, MXServer.getMXServer().getSystemUserInfo(), null);
    }

    static PlusASAOnOffRemote position(int n, UserInfo user, Timestamp asOf) throws Exception
    {
        // When asOf is given, it is written to the asset's plusaasofdate before the on/off rows
        // are read. A later test uses this to reach a position row that has already been closed.
        MboSetRemote assets = MXServer.getMXServer().getMboSet("ASSET", user);
        assets.setWhere("assetid = " + n);
        if (asOf != null)
            assets.getMbo(0).setValue("plusaasofdate", asOf);
        // Row 0 of the asset's PLUSASAONOFF set is its top-level row. expandRead loads its
        // children, so childSet then holds the positions under it.
        RapHierarchicalMbo top = (RapHierarchicalMbo) assets.getMbo(0).getMboSet("PLUSASAONOFF").getMbo(0);
        top.expandRead();
        return (PlusASAOnOffRemote) ((MboSetRemote) top.childSet()).getMbo(0);
    }

    @Test
    public void removeTakesTheAssetOffAndLeavesAnEmptyPosition() throws Exception
    {
        seed(100);
        PlusASAOnOffRemote row = position(100);
        row.setValue("removeasset", true);
        row.setValue("transactiondate", FEB);
        row.installRemove();

        // Removal closes row 101 at FEB and opens an empty L1 row from FEB. It also gives asset
        // 101 a new top-level row with lcn 0, the lcn of the UNKNOWN build inserted in boot. Asset
        // 101 loses its parent, and a single assettrans row records the move from P100.
        assertEquals("[100 null L null 2024-01-01 00:00:00 null, 101 100 L1 1 2024-01-01 00:00:00 2024-02-01 00:00:00,"
            + " 102 null L null 2024-01-01 00:00:00 null, null 100 L1 1 2024-02-01 00:00:00 null,"
            + " 101 null 0 null 2024-02-01 00:00:00 null]", onOff(100));
        assertEquals("[null]", rows("select parent from asset where assetid = 101").toString());
        assertEquals("[P100 null 2024-02-01 00:00:00]", rows("select fromparent, toparent, datemoved from assettrans where assetid = 101").toString());
    }

    static String onOff(int n) throws Exception
    {
        // Both parts of the where clause are needed. The assetid range catches each asset's own
        // rows, and the parentassetid test catches rows with a null assetid, such as empty
        // positions.
        return rows("select assetid, parentassetid, lcn, position, ontime, offtime from plusasaonoff where assetid between " + n + " and " + (n + 2)
            + " or parentassetid = " + n + " order by plusasaonoffid").toString();
    }

    @Test
    public void installPutsAnAssetIntoAnEmptyPosition() throws Exception
    {
        seed(200, false);
        // Build 9042 is set only on the empty position row, so the later assertion can tell that
        // the value was carried onto the new row.
        sql("update plusasaonoff set buildid = 9042 where plusasaonoffid = 201");
        PlusASAOnOffRemote row = position(200);
        row.setValue("installasset", "B200");
        row.setValue("transactiondate", FEB);
        row.installRemove();

        // Installing B200 closes the empty L1 row at FEB and closes B200's own top-level row 202
        // at FEB. It then opens row 202 under 200 in L1 position 1. Asset 202 gets parent P200,
        // and assettrans records a move from no parent to P200.
        assertEquals("[200 null L null 2024-01-01 00:00:00 null, null 200 L1 1 2024-01-01 00:00:00 2024-02-01 00:00:00,"
            + " 202 null L null 2024-01-01 00:00:00 2024-02-01 00:00:00, 202 200 L1 1 2024-02-01 00:00:00 null]", onOff(200));
        assertEquals("[P200]", rows("select parent from asset where assetid = 202").toString());
        // the new row keeps the position's build
        assertEquals("[9042]", rows("select buildid from plusasaonoff where assetid = 202 and parentassetid = 200").toString());
        assertEquals("[null P200]", rows("select fromparent, toparent from assettrans where assetid = 202").toString());
    }

    @Test
    public void swapRemovesOneAssetAndInstallsAnother() throws Exception
    {
        seed(300);
        PlusASAOnOffRemote row = position(300);
        row.setValue("removeasset", true);
        row.setValue("installasset", "B300");
        row.setValue("transactiondate", FEB);
        row.installRemove();

        // A swap combines both moves on the same date. Row 301 in L1 closes and 301 gets a
        // top-level row with lcn 0. Row 302's top-level row closes and 302 takes L1, so no empty
        // row is left behind.
        assertEquals("[300 null L null 2024-01-01 00:00:00 null, 301 300 L1 1 2024-01-01 00:00:00 2024-02-01 00:00:00,"
            + " 302 null L null 2024-01-01 00:00:00 2024-02-01 00:00:00, 301 null 0 null 2024-02-01 00:00:00 null,"
            + " 302 300 L1 1 2024-02-01 00:00:00 null]", onOff(300));
        assertEquals("[null, P300]", rows("select parent from asset where assetid in (301, 302) order by assetid").toString());
    }

    @Test
    public void clearingTheOffTimePutsTheAssetBack() throws Exception
    {
        seed(400);
        MboSetRemote assets = HostFixture.set("ASSET");
        assets.setWhere("assetid = 401");
        // Closing 401's installed row directly and saving already removes the asset. Its parent is
        // cleared and two rows are added, so the count rises from the two seeded rows matching
        // this where clause to four.
        assets.getMbo(0).getMboSet("PLUSASAONOFF").getMbo(0).setValue("offtime", FEB);
        assets.save();
        assertEquals("[null]", rows("select parent from asset where assetid = 401").toString());
        assertEquals(4, rows("select 1 from plusasaonoff where assetid in (400, 401) or parentassetid = 400").size());

        // Read as of 15 January, the first child is the closed row 401, not the empty row that
        // starts in February. Clearing its offtime and saving undoes the removal: only the three
        // seeded rows remain and the parent returns.
        PlusASAOnOffRemote row = position(400, MXServer.getMXServer().getSystemUserInfo(), Timestamp.valueOf("2024-01-15 00:00:00"));
        row.setValueNull("offtime");
        row.getThisMboSet().save();
        assertEquals("[400 null L null 2024-01-01 00:00:00 null, 401 400 L1 1 2024-01-01 00:00:00 null,"
            + " 402 null L null 2024-01-01 00:00:00 null]", onOff(400));
        assertEquals("[P400]", rows("select parent from asset where assetid = 401").toString());
    }

    @Test
    public void deletingARowOfALinearParentRenumbersTheFollowingPositions() throws Exception
    {
        seed(500);
        // Build 500, with linearexpression N, is hung on P500's top-level row. Rows 502 and 503
        // add empty positions 2 and 3 after row 501 in position 1.
        sql("insert into plusacmbuild (plusacmbuildid, lcn, indicator, linearexpression) values (500, 'L', 'E', 'N')",
            "update plusasaonoff set buildid = 500 where plusasaonoffid = 500",
            "insert into plusasaonoff (plusasaonoffid, assetid, parentassetid, lcn, alc, position, ontime, siteid, orgid) values "
                + "(502, null, 500, 'L1', 'A', '2', TIMESTAMP '2024-01-01 00:00:00', 'S1', 'O1'),"
                + "(503, null, 500, 'L1', 'A', '3', TIMESTAMP '2024-01-01 00:00:00', 'S1', 'O1')");
        PlusASAOnOffRemote row = position(500);
        // Deleting position 1 leaves the two empty rows, which are renumbered from 2 and 3 to 1
        // and 2. Asset 501 loses its parent.
        row.delete();
        row.getThisMboSet().save();

        assertEquals("[null 500 L1 1 2024-01-01 00:00:00 null, null 500 L1 2 2024-01-01 00:00:00 null]",
            rows("select assetid, parentassetid, lcn, position, ontime, offtime from plusasaonoff where parentassetid = 500 order by plusasaonoffid").toString());
        assertEquals("[null]", rows("select parent from asset where assetid = 501").toString());
    }

    @Test
    public void installingAnAssetThatSitsOnAParentAsksFirst() throws Exception
    {
        seed(600);
        // Row 603 adds an empty position L2 beside L1, which holds A600.
        sql("insert into plusasaonoff (plusasaonoffid, assetid, parentassetid, lcn, alc, position, ontime, siteid, orgid) values "
            + "(603, null, 600, 'L2', 'A', '2', TIMESTAMP '2024-01-01 00:00:00', 'S1', 'O1')");
        // An interactive user is used because the answer stored by setUserInput below is kept per
        // user.
        UserInfo user = new UserInfo("PLANNER");
        user.setInteractive(true);
        PlusASAOnOffRemote row = position(600, user, null);
        // This is the second child of the position set, the empty L2 row.
        row = (PlusASAOnOffRemote) row.getThisMboSet().getMbo(1);
        row.setValue("installasset", "A600");
        row.setValue("transactiondate", FEB);
        PlusASAOnOffRemote empty = row;
        // A600 already sits in L1 under P600, so the first call stops on the installAssetParent
        // question.
        assertEquals("plusaasset/installAssetParent", HostFixture.refusal(() -> empty.installRemove()));

        // With YES recorded under plusaInstallAssetParent for this user, the repeated call moves
        // A600. Its L1 row closes at FEB, and a new L2 row in position 2 opens at FEB.
        MXApplicationYesNoCancelException.setUserInput("plusaInstallAssetParent", user, MXApplicationYesNoCancelException.YES);
        row.installRemove();
        assertEquals("[601 600 L1 1 2024-01-01 00:00:00 2024-02-01 00:00:00, 601 600 L2 2 2024-02-01 00:00:00 null]",
            rows("select assetid, parentassetid, lcn, position, ontime, offtime from plusasaonoff where assetid = 601 order by plusasaonoffid").toString());
    }

    @Test
    public void indirectReadingsListTheParentsCountsPerInstallPeriod() throws Exception
    {
        seed(700);
        // Asset 701 sits under 700 through January, is off from 1 February, and is back from 1
        // March in row 704. Parent P700 has four HOURS readings, and A700's HOURS meter has an
        // anchor count of 5 dated December.
        sql("update plusasaonoff set offtime = TIMESTAMP '2024-02-01 00:00:00' where plusasaonoffid = 701",
            "insert into plusasaonoff (plusasaonoffid, assetid, parentassetid, lcn, alc, position, ontime, siteid, orgid) values "
                + "(704, 701, 700, 'L1', 'A', '1', TIMESTAMP '2024-03-01 00:00:00', 'S1', 'O1')",
            "insert into meterreading (meterreadingid, assetid, assetnum, metername, readingtype, reading, readingdate, siteid) values "
                + "(701, 700, 'P700', 'HOURS', 'ACTUAL', 100, TIMESTAMP '2024-01-01 00:00:00', 'S1'),"
                + "(702, 700, 'P700', 'HOURS', 'ACTUAL', 150, TIMESTAMP '2024-02-01 00:00:00', 'S1'),"
                + "(703, 700, 'P700', 'HOURS', 'ACTUAL', 180, TIMESTAMP '2024-03-01 00:00:00', 'S1'),"
                + "(704, 700, 'P700', 'HOURS', 'ACTUAL', 200, TIMESTAMP '2024-03-10 00:00:00', 'S1')",
            "insert into assetmeter (assetmeterid, assetnum, metername, siteid, plusaanchordate, plusaanchorcount) values "
                + "(701, 'A700', 'HOURS', 'S1', TIMESTAMP '2023-12-01 00:00:00', 5)");
        MboSetRemote assets = HostFixture.set("ASSET");
        assets.setWhere("assetid = 701");
        // The as-of date of 15 March covers both install periods, the second of which is still
        // open.
        assets.getMbo(0).setValue("plusaasofdate", Timestamp.valueOf("2024-03-15 00:00:00"));
        MboSetRemote indirect = assets.getMbo(0).getMboSet("PLUSASAONOFF").getMbo(0).getMboSet("PLUSASAINDIRECT");
        ((NonPersistentMboSet) indirect).setup();

        List<String> lines = new ArrayList<>();
        for (MboRemote r = indirect.moveFirst(); r != null; r = indirect.moveNext())
            lines.add(r.getString("type") + " " + r.getLong("parentassetid") + " " + r.getDouble("count") + " " + r.getDouble("total"));
        // running totals in the order of the readings (initial reading, then the periods by date); each row is added
        // first, so the set lists the newest period first
        assertEquals("[DELTA 700 20.0 75.0, DELTA 700 50.0 55.0, plusautil/initialReading 0 5.0 5.0]", lines.toString());
    }
}
