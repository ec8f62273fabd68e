/*
 * Runs PlusABDIInterpreter against end items seeded in model M1 and checks what each run writes.
 * It writes mapping rows for each problem found, per-asset statuses with colours, empty positions,
 * work orders and PMs. Mode 'C' only checks, while 'U' also creates missing empty positions and
 * PMs and activates the plan; for a configuration other than the end item's, 'U' acts as a check.
 * boot builds one build tree under the model's top build, and each test seeds its own end item
 * through endItem with distinct ids. The tree-bean test drives the same work through
 * PlusASAOnOffTreeBean, updating the map and then converting the configuration.
 */
package psdi.plusa.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.ResultSet;

import org.junit.BeforeClass;
import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.plusa.HostFixture;
import psdi.plusa.app.plusacm.PlusACMFixture;
import psdi.plusa.webclient.beans.asset.PlusASAOnOffTreeBean;
import psdi.server.MXServer;
import psdi.util.MXSession;
import psdi.webclient.system.beans.AppBean;
import psdi.webclient.system.beans.AppInstance;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.ControlHandler;
import psdi.webclient.system.controller.SessionContext;

/** The interpreter over an end item and its positions: check, update and convert runs. */
public class PlusABDIInterpreterJobsTest
{
    /**
     * Ids of the model and configuration that newModel created, read back in boot and passed to
     * every interpreter run.
     */
    private static long model, config;

    @BeforeClass
    public static void boot() throws Exception
    {
        HostFixture.boot();
        PlusACMFixture.newModel("M1", "1");
        // rows joins all result rows, so parseLong succeeds only if newModel left exactly one
        // model row, and likewise one configuration row.
        model = Long.parseLong(rows("select plusacmmodelid from plusacmmodel"));
        config = Long.parseLong(rows("select plusacmconfigid from plusacmconfig"));
        // Under the top build L: a wheel at L1 (position L), a mandatory door at L2, an optional light at L3 and
        // non-serialized seals at L4 (at most 3); catalog items 2 wheel, 3 door, 4 light, 5 seal, 6 an old wheel
        sql("update plusacmconfig set abstract = 0",
            "insert into plusacmbuilditem (plusacmbuilditemid, modelid, name) select n, " + model + ", decode(n, 2, 'WHEEL', 3, 'DOOR', 4, 'LIGHT', 'SEAL') from system_range(2, 5) t(n)",
            "insert into plusacmbuild (plusacmbuildid, modelid, lcn, alc, indenture, builditemid, indicator, position, nonserialized, minqty, maxqty)"
                + " select n, " + model + ", 'L000' || (n - 1), '00', 2, n, 'I', decode(n, 2, 'L', null), decode(n, 5, 1, 0), 0, 3 from system_range(2, 5) t(n)",
            "insert into plusacacat (plusacacatid, item, part) select n, 'ITEM' || n, 'P' || n from system_range(2, 6) t(n)",
            "insert into plusacmxcat (plusacmxcatid, builditemid, catid) select n, n, n from system_range(2, 5) t(n)",
            "insert into plusacmlabel (plusacmlabelid, builditemid, labelsystem, label, defaultforpos) values (2, 2, 'A', 'LW', 'L'), (3, 2, 'A', 'RW', 'R')",
            "insert into site (siteuid, siteid, orgid) values (1, 'S', 'O')",
            "insert into masterpm (masterpmid, masterpmnum, orgid, frequency, frequnit) values (1, 'MP1', 'O', 100, 'DAYS')",
            "insert into plusacaxmasterpm (plusacaxmasterpmid, catid, masterpmid) values (1, 10000, 1)",
            "insert into plusacmflag (plusacmflagid, flag, flagtype, buildid, revision, foreignentity, foreignkey) values (1, 1, 'MANDATORY', 3, 0, 'PLUSACMCONFIG', '" + config + "')");
    }

    static void sql(String... statements) throws Exception
    {
        HostFixture.sql(statements);
    }

    /**
     * Joins every row with ';' so a multi-row result compares as one string.
     */
    static String rows(String sql) throws Exception
    {
        return String.join(";", HostFixture.rows(sql));
    }

    /** End item n (asset n, serial S<n>, an inactive PM of master PM MP1) with a wheel n+1 of catalog item wheelCat in L1 and n+2 seals in L4. */
    static MboRemote endItem(int n, int wheelCat, int seals) throws Exception
    {
        // Asset n is the end item with catalog 10000, n+1 the wheel with catalog wheelCat and
        // serial W<n>, and n+2 the unserialized seal asset of catalog 5. Their on/off rows put the
        // wheel at L0001 (build 2, position L) and the seals at L0004 (build 5). The seal row gets
        // a nonserial quantity of seals, and the end item gets an inactive PM.
        sql("insert into asset (assetid, assetuid, assetnum, plusacatid, serialnum, siteid, orgid, moved) values (" + n + ", " + n + ", 'A" + n + "', 10000, 'S" + n + "', 'S', 'O', 0),"
                + " (" + (n + 1) + ", " + (n + 1) + ", 'A" + (n + 1) + "', " + wheelCat + ", 'W" + n + "', 'S', 'O', 0), (" + (n + 2) + ", " + (n + 2) + ", 'A" + (n + 2) + "', 5, null, 'S', 'O', 0)",
            "insert into plusasaonoff (plusasaonoffid, assetid, parentassetid, ontime, lcn, alc, position, buildid, nonserialized, siteid, orgid) values"
                + " (" + n + ", " + n + ", null, sysdate - 10, null, null, null, null, 0, 'S', 'O'),"
                + " (" + (n + 1) + ", " + (n + 1) + ", " + n + ", sysdate - 9, 'L0001', '00', 'L', 2, 0, 'S', 'O'),"
                + " (" + (n + 2) + ", " + (n + 2) + ", " + n + ", sysdate - 9, 'L0004', '00', null, 5, 1, 'S', 'O')",
            "insert into plusasanonserial (plusasanonserialid, onoffid, transtime, quantity, catid) values (" + n + ", " + (n + 2) + ", sysdate - 9, " + seals + ", 5)",
            "insert into pm (pmuid, pmnum, assetnum, siteid, orgid, masterpm, status) values (" + n + ", 'PM" + n + "', 'A" + n + "', 'S', 'O', 'MP1', 'INACTIVE')");
        // Returns the end item's own on/off row, which has no parent.
        MboSetRemote onOffs = HostFixture.set("PLUSASAONOFF");
        onOffs.setWhere("plusasaonoffid = " + n);
        return onOffs.getMbo(0);
    }

    static String mappings(long assetID) throws Exception
    {
        return mappings(assetID, config);
    }

    /**
     * Lists active mappings for the asset and its direct children under one configuration, ordered
     * by seq so that child rows follow their parent.
     */
    static String mappings(long assetID, long configID) throws Exception
    {
        return rows("select m.assetid || ' ' || m.seq || ' ' || m.map || ' ' || m.narrative from plusanbdimapping m, plusasaonoff o"
            + " where m.inactivetime is null and m.configid = " + configID + " and m.assetid = o.assetid and (o.assetid = " + assetID + " or o.parentassetid = " + assetID + ") order by m.seq");
    }

    @Test
    public void checkRunMapsAnEndItemsPositionsItemsAndPlanAndRollsThemUpWithColours() throws Exception
    {
        // Wheel catalog 6 is the old wheel, not valid for the variation, and 4 seals exceed the
        // maximum of 3.
        MboRemote endItem = endItem(100, 6, 4);
        // The constructor performs the run; 'C' makes it a check that creates nothing.
        new PlusABDIInterpreter(endItem, model, config, 'C');
        // Each entry is asset, seq, map code and narrative: the missing event, the wheel's invalid
        // item, the seal quantity over the limit, and the absent door and light positions.
        assertEquals("100 0001 EMC Event missing;"
            + "101 00010002 SIR Invalid CM Item - This CM Item is not valid for the Model's Variation;"
            + "102 00010003 BMR Invalid Position - The Quantity(4) exceeds the Maximum Quantity for this Position(3).;"
            + "100 00010004 SMM Missing Mandatory Position - This Position is mandatory for for the Model's Variation;"
            + "100 00010005 SMO Missing Optional Position", mappings(100));
        // the wheel's on/off took its label, name, LCN and position from the build; nothing was created or activated
        assertEquals("LW WHEEL L0001 L", rows("select label || ' ' || name || ' ' || lcn || ' ' || position from plusasaonoff where assetid = 101"));
        // The check created no empty position under 100 and left PM 100 inactive.
        assertEquals("0 INACTIVE", rows("select count(*) from plusasaonoff where parentassetid = 100 and assetid is null") + " " + rows("select status from pm where pmuid = 100"));

        MboSetRemote statuses = HostFixture.set("PLUSAANBDISTATUS");
        statuses.setWhere("assetid in (100, 101, 102) and inactivetime is null");
        statuses.setOrderBy("assetid");
        String runID = rows("select distinct runid from plusanbdimapping where assetid = 100");
        // For i = 0, 1, 2 the expected narrative is the run id plus 0001, 00010002 and 00010003,
        // so all three assets are INVALID and Red and none is on its current configuration.
        for (int i = 0; i < 3; i++)
            assertEquals("INVALID Red " + runID + "+" + (i == 0 ? "0001" : "0001000" + (i + 1)) + " false",
                statuses.getMbo(i).getString("status") + " " + statuses.getMbo(i).getString("rowcolor") + " " + statuses.getMbo(i).getString("narrative")
                    + " " + statuses.getMbo(i).getBoolean("currentconfig"));
        MboSetRemote map = HostFixture.set("PLUSANBDIMAPPING");
        map.setWhere("assetid = 100");
        map.setOrderBy("seq");
        // Ordered by seq, asset 100 has the event (0001), the mandatory door (00010004) and the
        // optional light (00010005); only the mandatory one is Red.
        assertEquals("Green Red Green", map.getMbo(0).getString("rowcolor") + " " + map.getMbo(1).getString("rowcolor") + " " + map.getMbo(2).getString("rowcolor"));

        // Run again once the seals are within the maximum: the fixed problem is closed, the others are not written twice
        sql("update plusasanonserial set quantity = 3 where onoffid = 102");
        // endItem(100) re-reads the on/off row without seeding again.
        new PlusABDIInterpreter(endItem(100), model, config, 'C');
        // Three rows for 100 plus one for 101 still make 4, so the repeated problems were not
        // written a second time.
        assertEquals("4", rows("select count(*) from plusanbdimapping where assetid in (100, 101)"));
        // The seal's over-quantity mapping is closed with an inactivetime rather than deleted, and
        // its current status becomes OK.
        assertEquals("1", rows("select count(*) from plusanbdimapping where assetid = 102 and inactivetime is not null"));
        assertEquals("OK", rows("select status from plusaanbdistatus where assetid = 102 and inactivetime is null"));
    }

    @Test
    public void updateRunCreatesTheMissingEmptyPositionsAndActivatesThePlan() throws Exception
    {
        // Wheel catalog 2 is valid for the variation, and 2 seals stay within the maximum of 3.
        MboRemote endItem = endItem(200, 2, 2);
        // Row 203 is an empty position at L0009, a location no build position covers.
        sql("insert into plusasaonoff (plusasaonoffid, parentassetid, ontime, lcn, alc, siteid, orgid) values (203, 200, sysdate - 5, 'L0009', '00', 'S', 'O')");
        // An update run for another configuration than the end item's is only a check
        new PlusABDIInterpreter(endItem, model, config + 1, 'U');
        // Under config + 1 the empty 203 is kept and the PM stays inactive, while the extra empty
        // is mapped as BMD.
        assertEquals("1 INACTIVE", rows("select count(*) from plusasaonoff where parentassetid = 200 and assetid is null") + " " + rows("select status from pm where pmuid = 200"));
        assertEquals("200 00010004 BMD Empty Extra Position - No Build Position found for this Asset", rows("select assetid || ' ' || seq || ' ' || map || ' ' || narrative"
            + " from plusanbdimapping where configid = " + (config + 1) + " and map = 'BMD'"));

        // the light was taken out of L3 twice; its empty starts at the later removal
        sql("insert into plusasaonoff (plusasaonoffid, assetid, parentassetid, ontime, offtime, lcn, alc, siteid, orgid) values"
            + " (204, 204, 200, sysdate - 8, sysdate - 7, 'L0003', '00', 'S', 'O'), (205, 205, 200, sysdate - 6, sysdate - 4, 'L0003', '00', 'S', 'O')");
        // Rows 204 and 205 are two stints of a light at L0003; the new empty at L0003 must open
        // exactly at row 205's offtime.
        new PlusABDIInterpreter(endItem(200), model, config, 'U');
        assertEquals("1", rows("select count(*) from plusasaonoff e, plusasaonoff r where e.lcn = 'L0003' and e.assetid is null and e.offtime is null and r.plusasaonoffid = 205 and e.ontime = r.offtime"));
        // the stale empty is gone; the door (mandatory) and the light get empty positions, the door a work order
        assertEquals("DOOR L0002;LIGHT L0003", rows("select name || ' ' || lcn from plusasaonoff where parentassetid = 200 and assetid is null and offtime is null order by lcn"));
        // The work order's reference '3' matches the door's build id 3, which boot flagged
        // MANDATORY.
        assertEquals("A200 Empty Mandatory Position", rows("select assetnum || ' ' || description from workorder where plusareferenceid = '3'"));
        // Only the empty mandatory position is still mapped; the PM becomes ACTIVE while the end
        // item's status stays INVALID.
        assertEquals("200 00010004 SEI Empty Mandatory Position - This Position is mandatory for for the Model's Variation", mappings(200));
        assertEquals("ACTIVE", rows("select status from pm where pmuid = 200"));
        assertEquals("INVALID", rows("select status from plusaanbdistatus where assetid = 200 and configid = " + config + " and inactivetime is null"));
    }

    @Test
    public void treeBeanUpdatesTheMapThenConvertsTheEndItemToAnotherConfiguration() throws Exception
    {
        endItem(300, 2, 1);
        // Variation M1B gives the same model a second configuration, whose id is other.
        MboRemote variation = PlusACMFixture.variation(PlusACMFixture.model("M1"), "M1B");
        long other = variation.getUniqueIDValue();
        // Builds a minimal web-client context: an ASSET app whose current row is asset 300 with an
        // as-of date, the on/off tree bean under it, and a bean listing the statuses of the tree's
        // end item.
        SessionContext sc = new SessionContext(new MXSession(MXServer.getMXServer().getSystemUserInfo()));
        sc.setCurrentEvent(null, new ControlHandler("plusasaonoff_tree"));
        AppBean assets = new AppBean();
        AppInstance app = new AppInstance(sc, "ASSET", "ASSET", assets);
        assets.getMboSet().setWhere("assetid = 300");
        assets.getMboSet().reset();
        assets.getMbo().setValue("plusaasofdate", MXServer.getMXServer().getDate());
        PlusASAOnOffTreeBean tree = new PlusASAOnOffTreeBean();
        app.addDataBean("plusasaonoff_tree", tree, assets, "PLUSASAONOFF");
        DataBean configurations = app.addDataBean("plusabdist_asset_configuration", new DataBean(), tree, "PLUSAANBDISTATUS");

        tree.updateMap();
        // the first update checks every configuration of the end item's catalog item: its own as an update, the other as a check
        assertEquals("10000 10000 INVALID true;10000 " + other + " CONVERSIONS PENDING false", statuses(300));
        // updateMap leaves the asset's own model and configuration unchanged.
        assertEquals("10000 10000", rows("select plusamodelid || ' ' || plusaconfigid from asset where assetid = 300"));

        // After reset, the loop walks rows until getMbo returns null and selects the row that is
        // not the current configuration, which convertToConfig then targets.
        configurations.reset();
        for (int i = 0; configurations.getMbo(i) != null; i++)
            if (!configurations.getMbo(i).getBoolean("currentconfig"))
                configurations.setCurrentRow(i);
        tree.convertToConfig();
        // Conversion moves currentconfig to the new configuration, whose status becomes OK, and
        // the asset records it together with the single revision row.
        assertEquals("10000 10000 INVALID false;10000 " + other + " OK true", statuses(300));
        assertEquals("10000 " + other + " " + rows("select plusacmrevisionid from plusacmrevision"), rows("select plusamodelid || ' ' || plusaconfigid || ' ' || plusarevisionid from asset where assetid = 300"));
        String change = MXServer.getMXServer().getMessage("plusautil", "configChange", null);
        // The newest eiconfig row, ordered by transtime and then by id descending, holds the new
        // configuration and the configChange text; the asset catalog row takes the variation's
        // catalog id with the same text.
        assertEquals(other + " " + change, rows("select configid || ' ' || commentstext from plusasaeiconfig where assetid = 300 order by transtime desc, plusasaeiconfigid desc").split(";")[0]);
        assertEquals(variation.getLong("catid") + " " + change, rows("select catid || ' ' || commentstext from plusasaassetcat where assetid = 300"));
        // The tree's current row has an as-of date after the conversion.
        assertEquals(false, tree.getMbo().isNull("asofdate"));
    }

    /**
     * Produces one line per active status of the asset, ordered by configuration id, with
     * currentconfig spelled out as true or false.
     */
    static String statuses(long assetID) throws Exception
    {
        return rows("select modelid || ' ' || configid || ' ' || status || ' ' || decode(currentconfig, 1, 'true', 'false') from plusaanbdistatus"
            + " where assetid = " + assetID + " and inactivetime is null order by configid");
    }

    @Test
    public void labelsTheLinearLayoutAndTechnicalRecordsAsTheInterpreterUsesThem() throws Exception
    {
        // parseLong of the joined rows requires exactly one path row.
        long path = Long.parseLong(rows("select plusacmpathid from plusacmpath"));
        // With label system A and position R the label is RW, from the label row for build item 2;
        // the same call with its sixth argument 0 instead of 2 returns the labelNullBI message
        // text.
        assertEquals("RW", new PlusACMLabelUtil(MXServer.getMXServer().getSystemUserInfo(), 0, path, config, 2, 2, "A", "R").getLabel());
        assertEquals(MXServer.getMXServer().getMessage("plusautil", "labelNullBI", null),
            new PlusACMLabelUtil(MXServer.getMXServer().getSystemUserInfo(), 0, path, config, 2, 0, "A", "R").getLabel());

        // The top build lays its children out as a seal then a wheel; end item 600 has them the other way round
        sql("insert into plusasaassetcat (plusasaassetcatid, assetid, catid, transtime) values (601, 601, 2, sysdate - 9), (602, 602, 5, sysdate - 9)",
            "update plusacmbuild set linearexpression = 'M1 = ''P5'', ''P2'';' where plusacmbuildid = 10000");
        // The finally clears the expression even if the run throws, so later tests on build 10000
        // see no linear expression.
        try
        {
            new PlusABDIInterpreter(endItem(600, 2, 1), model, config, 'C');
        }
        finally
        {
            sql("update plusacmbuild set linearexpression = null where plusacmbuildid = 10000");
        }
        // the layout check maps the end item's position invalid, and its positions are not walked
        assertEquals("600 0001 BMR Invalid Position - \"P2\" is not valid in position 1", mappings(600));
        // a choice inside an optional group is a valid layout
        assertTrue(new PlusACMLinear().Check("M1", new String[] {"P2", "P5"}, "M1 = ['P5' | 'P2'], 'P5';"));

        // A technical record makes the wheel position inoperative from three days ago on wheels installed since
        MboRemote tr = endItem(700, 2, 1);
        // The wheel 701 goes on one day ago, after the record's inoperative date of three days
        // ago, so SB-123 makes its position invalid.
        sql("update plusasaonoff set ontime = sysdate - 1 where plusasaonoffid = 701",
            "insert into plusatr (plusatrid, publication, status) values (9, 'SB-123', 'ACTIVE')",
            "insert into plusatrbuilditem (plusatrbuilditemid, trid, builditemid, inoperativedate, validuntilremoved) values (9, 9, 2, sysdate - 3, 1)",
            "insert into plusatrbuild (plusatrbuildid, trid, buildid, configid) values (9, 9, 2, " + config + ")");
        new PlusABDIInterpreter(tr, model, config, 'C');
        // Unlike end item 600, this end item's positions are walked, so the missing door and light
        // are mapped as well.
        assertEquals("700 0001 EMC Event missing;701 00010002 BMR Invalid Position - This position is invalid due to the following Technical Record(s):[SB-123];"
            + "700 00010004 SMM Missing Mandatory Position - This Position is mandatory for for the Model's Variation;700 00010005 SMO Missing Optional Position", mappings(700));
    }

    /**
     * Re-reads on/off row n without inserting, for a second run on an end item that already
     * exists.
     */
    static MboRemote endItem(int n) throws Exception
    {
        MboSetRemote onOffs = HostFixture.set("PLUSASAONOFF");
        onOffs.setWhere("plusasaonoffid = " + n);
        return onOffs.getMbo(0);
    }

    @Test
    public void updateRunCreatesTheMissingPmFromTheMasterPmAndActivatesIt() throws Exception
    {
        // The PM seeded by endItem is deleted, so the update run has to create one itself.
        MboRemote endItem = endItem(500, 2, 1);
        // the master PM's job plan sequence: the PM takes the job plan of the lowest interval
        sql("delete from pm where pmuid = 500",
            "insert into masterpmseq (masterpmseqid, masterpmnum, orgid, jpnum, interval) values (1, 'MP1', 'O', 'JP2', 2), (2, 'MP1', 'O', 'JP1', 1)");
        // Between interval 2 (JP2) and interval 1 (JP1) the lower wins, so the new PM carries JP1,
        // MP1's 100 DAYS frequency, ACTIVE status and a number.
        new PlusABDIInterpreter(endItem, model, config, 'U');
        assertEquals("A500 MP1 JP1 100 DAYS ACTIVE numbered", rows("select assetnum || ' ' || masterpm || ' ' || jpnum || ' ' || frequency || ' ' || frequnit || ' ' || status"
            + " || nvl2(pmnum, ' numbered', ' unnumbered') from pm where assetnum = 'A500' and plusatrid is null"));
    }

    @Test
    public void updateRunCreatesTheMissingTrPmsOnce() throws Exception
    {
        // An active TR with an event for the end item's catalog item, build and configuration, limited to serial S400
        sql("insert into worktype (worktypeid, worktype, woclass, orgid) values (1, 'TR', 'WORKORDER', 'O')",
            "insert into plusatr (plusatrid, publication, type, status, orgid) values (40, 'SB-40', 'SB', 'ACTIVE', 'O')",
            "insert into plusatrcat (plusatrcatid, trid, catid, srexpression) values (40, 40, 10000, 'S400..S499')",
            "insert into plusatrevent (plusatreventid, trid, effectivedate, complybydate, isinitial) values (40, 40, date '2024-01-01', date '2024-01-31', 1)",
            "insert into plusatrbuild (plusatrbuildid, trid, buildid, configid, catid) values (40, 40, 10000, " + config + ", 10000)");
        // Serial S400 falls in the range S400..S499; the second update run on the same end item
        // must not create a second TR PM or plusatrasset row.
        new PlusABDIInterpreter(endItem(400, 2, 1), model, config, 'U');
        new PlusABDIInterpreter(endItem(400), model, config, 'U');
        // A single row holding the asset, publication, TR work type and ACTIVE status shows the PM
        // was created once.
        assertEquals("A400 SB-40 TR ACTIVE", rows("select assetnum || ' ' || description || ' ' || worktype || ' ' || status from pm where plusatrid = 40"));
        assertEquals("400", rows("select assetid from plusatrasset where trid = 40"));
    }
}
