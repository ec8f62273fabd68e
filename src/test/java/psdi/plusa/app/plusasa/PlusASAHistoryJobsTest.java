/*
 * Tests, as the host calls them, edited meter counts that become offsets, the PM actions a swap
 * triggers, catalogue-item and registration history, the PLUSASA service's tree queries and
 * end-item lookups, and the rules table. Setup reuses PlusASAOnOffJobsTest.boot and adds meters
 * with ids 1 and 2. Each test seeds its own block of ids through PlusASAOnOffJobsTest.seed or SQL,
 * so tests do not share rows. The app method opens the asset application on one asset with its
 * on/off tree bean, as the web client would. The catalog, meter and counts helpers look up rows
 * and format meter counts for the asserts.
 */
package psdi.plusa.app.plusasa;

import static org.junit.Assert.assertEquals;
import static psdi.plusa.HostFixture.rows;
import static psdi.plusa.app.plusasa.PlusASAOnOffJobsTest.seed;
import static psdi.plusa.HostFixture.sql;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.plusa.HostFixture;
import psdi.plusa.mbo.RapHierarchicalMbo;
import psdi.plusa.webclient.beans.asset.PlusAAssetCMRulesTableBean;
import psdi.plusa.webclient.beans.asset.PlusAChangeCMItemTableBean;
import psdi.plusa.webclient.beans.asset.PlusASAOnOffTreeBean;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXSession;
import psdi.webclient.system.beans.AppBean;
import psdi.webclient.system.beans.AppInstance;
import psdi.webclient.system.controller.ControlHandler;
import psdi.webclient.system.controller.SessionContext;
import psdi.webclient.system.controller.WebClientEvent;

/** Count offsets, secondary PM actions, history tabs, the on/off service and the rules table, as the host calls them. */
public class PlusASAHistoryJobsTest
{
    @BeforeClass
    public static void boot() throws Exception
    {
        // Meter id 1 is HOURS, the meterid the offset assertion below expects.
        PlusASAOnOffJobsTest.boot();
        sql("insert into meter (meterid, metername) values (1, 'HOURS'), (2, 'CYCLES')");
    }

    /** The asset application open on asset id, with its on/off tree bean (whose record is the asset's current on/off row). */
    public static AppInstance app(long assetId, Timestamp asOf) throws Exception
    {
        // The system user drives the session, and the current control handler names the same id
        // under which the tree bean is registered below.
        SessionContext sc = new SessionContext(new MXSession(MXServer.getMXServer().getSystemUserInfo()));
        sc.setCurrentEvent(null, new ControlHandler("plusasaonoff_tree"));
        AppBean app = new AppBean();
        AppInstance instance = new AppInstance(sc, "ASSET", "ASSET", app);
        // Filtering and resetting the application set makes its current record the asked-for
        // asset.
        app.getMboSet().setWhere("assetid = " + assetId);
        app.getMboSet().reset();
        // When asOf is null, the asset keeps the as-of date it was loaded with.
        if (asOf != null)
            app.getMbo().setValue("plusaasofdate", asOf);
        PlusASAOnOffTreeBean tree = new PlusASAOnOffTreeBean();
        instance.addDataBean("plusasaonoff_tree", tree, app, "PLUSASAONOFF");
        // Reading the record here makes the tree load its on/off row before the instance is
        // returned.
        tree.getMbo();
        return instance;
    }

    @Test
    public void editedCountsAtInstallAndRemoveBecomeOffsets() throws Exception
    {
        // A (1201) sat in P (1200) through January and is now its own top; P's hours went from 100 to 150 meanwhile
        seed(1200);
        // A's row now ends on Feb 1 and A has no parent; P's HOURS readings are 100 on Jan 1 and
        // 150 on Feb 1, and an org variable row for O1 is added.
        sql("update plusasaonoff set offtime = TIMESTAMP '2024-02-01 00:00:00' where plusasaonoffid = 1201",
            "update asset set parent = null where assetid = 1201",
            "insert into maxvars (maxvarsid, varname, varvalue, orgid, vartype) values (1200, 'PLUSAOFFSETS', '1', 'O1', 'ORG')",
            "insert into assetmeter (assetmeterid, assetnum, metername, siteid, plusaanchordate, plusaanchorcount) values "
                + "(1200, 'P1200', 'HOURS', 'S1', TIMESTAMP '2023-12-01 00:00:00', 0), (1201, 'P1200', 'CYCLES', 'S1', TIMESTAMP '2023-12-01 00:00:00', 0)",
            "insert into meterreading (meterreadingid, assetid, assetnum, metername, readingtype, reading, readingdate, siteid) values "
                + "(1200, 1200, 'P1200', 'HOURS', 'ACTUAL', 100, TIMESTAMP '2024-01-01 00:00:00', 'S1'),"
                + "(1201, 1200, 'P1200', 'HOURS', 'ACTUAL', 150, TIMESTAMP '2024-02-01 00:00:00', 'S1')");
        // An as-of date of Jan 15 picks the row A held through January.
        PlusASAOnOffTreeBean tree = (PlusASAOnOffTreeBean) app(1201, Timestamp.valueOf("2024-01-15 00:00:00")).getDataBean("plusasaonoff_tree");
        MboRemote row = tree.getMbo();
        MboSetRemote atInstall = row.getMboSet("INSTALLTOPASSETMETER");
        // At install (Jan 1) system and actual HOURS are both 100; at removal (Feb 1) both are
        // 150.
        assertEquals("100.0 100.0", counts(atInstall, "HOURS"));
        MboSetRemote atRemoval = row.getMboSet("REMOVETOPASSETMETER");
        assertEquals("150.0 150.0", counts(atRemoval, "HOURS"));
        // The actual count at removal is raised to 160, 10 above the system count.
        meter(atRemoval, "HOURS").setValue("plusaactualcount", 160.0);

        tree.editOffsets();
        // One offset row results: row 1201, meter 1 (HOURS), ison 0 for the removal side, count
        // 160.
        assertEquals("[1201 1 0 160.0]", rows("select onoffid, meterid, ison, count from plusalfcntoffset").toString());
        // queued on A's current top, A itself
        assertEquals("[1201 2]", rows("select assetid, priority from plusaantran where assetid in (1200, 1201)").toString());
    }

    @Test
    public void aSwapDeactivatesTheRemovedAssetsPMAndActivatesTheInstalledOnes() throws Exception
    {
        // A1300 leaves P1300 and B1300 goes in; each has a PM that an on/off action of P's PM names
        seed(1300);
        // P's PM PP is the primary for three actions: deactivate PA when off, activate PB when on,
        // and activate PB2 when off.
        sql("insert into pm (pmuid, pmnum, assetnum, siteid, orgid, status) values (1300, 'PP', 'P1300', 'S1', 'O1', 'ACTIVE'),"
                + "(1301, 'PA', 'A1300', 'S1', 'O1', 'ACTIVE'), (1302, 'PB', 'B1300', 'S1', 'O1', 'INACTIVE'), (1303, 'PB2', 'B1300', 'S1', 'O1', 'INACTIVE')",
            "insert into plusasapmaction (plusasapmactionid, primarypmuid, secondarypmuid, actiontype, siteid, orgid) values "
                + "(1301, 1300, 1301, 'OFF-DEACTIVATE', 'S1', 'O1'), (1302, 1300, 1302, 'ON-ACTIVATE', 'S1', 'O1'), (1303, 1300, 1303, 'OFF-ACTIVATE', 'S1', 'O1')");
        // Removal of A and install of B are set on one position row with a Feb 1 date and saved
        // together.
        PlusASAOnOffRemote row = PlusASAOnOffJobsTest.position(1300);
        row.setValue("removeasset", true);
        row.setValue("installasset", "B1300");
        row.setValue("transactiondate", PlusASAOnOffJobsTest.FEB);
        row.installRemove();
        row.getThisMboSet().save();

        // PA, on the removed asset, goes inactive, and PB, on the installed one, goes active; PB2
        // stays inactive because its action is an OFF action and B was installed.
        assertEquals("[PP ACTIVE, PA INACTIVE, PB ACTIVE, PB2 INACTIVE]", rows("select pmnum, status from pm order by pmuid").toString());
    }

    @Test
    public void historyRowsKeepTheirFromValuesAndTheNewestIsAppliedToTheAsset() throws Exception
    {
        // Catalogues 14 and 15 have no serial format and 16 has '999'; E1400 is on 14 with serial
        // SN1400 and has one catalogue history row and one registration history row.
        sql("insert into plusacacat (plusacacatid, item, serialformat) values (14, 'PUMP-A', null), (15, 'PUMP-B', null), (16, 'PUMP-C', '999')",
            "insert into asset (assetid, assetuid, assetnum, siteid, orgid, plusacatid, serialnum, plusatopassetid) values (1400, 1400, 'E1400', 'S1', 'O1', 14, 'SN1400', 1400)",
            "insert into plusasaonoff (plusasaonoffid, assetid, lcn, alc, ontime, siteid, orgid) values (1400, 1400, 'L', 'A', TIMESTAMP '2024-01-01 00:00:00', 'S1', 'O1')",
            "insert into plusasaassetcat (plusasaassetcatid, assetid, catid, item, transtime) values (1400, 1400, 14, 'PUMP-A', TIMESTAMP '2024-01-01 00:00:00')",
            "insert into plusasaeireg (plusasaeiregid, assetid, registration, transtime) values (1400, 1400, 'REG1', TIMESTAMP '2024-01-01 00:00:00')");
        AppInstance app = app(1400, null);
        PlusASAOnOffTreeBean tree = (PlusASAOnOffTreeBean) app.getDataBean("plusasaonoff_tree");
        // The item table sits under the tree on PLUSASAASSETCAT, and addfirstrow starts a new
        // history row.
        PlusAChangeCMItemTableBean items = new PlusAChangeCMItemTableBean();
        app.addDataBean("plusachite_table", items, tree, "PLUSASAASSETCAT");
        items.addfirstrow();
        MboRemote item = items.getMbo();
        ((Mbo) item).getMboValue("item").setValueFromLookup(catalog(16));
        assertEquals("PUMP-A", item.getString("fromcmitem"));
        // SN1400 does not fit PUMP-C's serial format 999
        assertEquals("plusaasset/invalidSerialNum", HostFixture.refusal(() -> tree.updateAssetCat()));

        ((Mbo) item).getMboValue("item").setValueFromLookup(catalog(15));
        // With PUMP-B chosen, the asset moves to catalogue 15, the first history row stays with a
        // null from value, and the new row records PUMP-A as its from value.
        tree.updateAssetCat();
        assertEquals("[15]", rows("select plusacatid from asset where assetid = 1400").toString());
        assertEquals("[14 PUMP-A null, 15 PUMP-B PUMP-A]", rows("select catid, item, fromcmitem from plusasaassetcat where assetid = 1400 order by transtime").toString());

        PlusAChangeCMItemTableBean registrations = new PlusAChangeCMItemTableBean();
        app.addDataBean("plusachreg_table", registrations, tree, "PLUSASAEIREG");
        registrations.addfirstrow();
        registrations.getMbo().setValue("registration", "REG2");
        // Registration history works the same way: the asset's plusanpreg becomes REG2 and the new
        // row records REG1.
        tree.updateAssetRegistration();
        assertEquals("REG2", app.getAppBean().getMbo().getString("plusanpreg"));
        assertEquals("[REG1 null, REG2 REG1]", rows("select registration, fromregistration from plusasaeireg where assetid = 1400 order by transtime").toString());
    }

    @Test
    public void theServiceAnswersTreeQueriesAndAPositionFindsItsEndItem() throws Exception
    {
        // P2000 and A2000 (in P's L1) are end items of models 20 and 21 (catalogs 20, 21); C2003 sits under A
        seed(2000);
        // assetid - 1980 maps 2000 to catalogue 20 and 2001 to 21; C's row sits under 2001 at L11,
        // and of build 2000's three revisions only revision 1 is neither draft nor without an
        // active date.
        sql("update asset set plusacatid = assetid - 1980 where assetid in (2000, 2001)",
            "insert into asset (assetid, assetuid, assetnum, siteid, orgid, parent) values (2003, 2003, 'C2003', 'S1', 'O1', 'A2000')",
            "insert into plusasaonoff (plusasaonoffid, assetid, parentassetid, lcn, alc, position, ontime, siteid, orgid) values "
                + "(2003, 2003, 2001, 'L11', 'A', null, TIMESTAMP '2024-01-01 00:00:00', 'S1', 'O1')",
            "insert into plusacmbuilditem (plusacmbuilditemid, name) values (2000, 'PLAT'), (2001, 'ENG')",
            "insert into plusacmxcat (plusacmxcatid, builditemid, catid) values (2000, 2000, 20), (2001, 2001, 21)",
            "insert into plusacmbuild (plusacmbuildid, builditemid, lcn, alc, indicator, indenture, modelid) values "
                + "(2000, 2000, 'L', 'A', 'E', 1, 20), (2001, 2001, 'L1', 'A', 'E', 1, 21), (2002, 2001, 'L1', 'A', 'I', 2, 20)",
            "insert into plusacmrevision (plusacmrevisionid, buildid, revision, draft, autoupgrade, activedate) values "
                + "(2000, 2000, 1, 0, 1, TIMESTAMP '2024-01-01 00:00:00'), (2001, 2000, 2, 1, 1, null), (2002, 2000, 3, 0, 0, null)");
        PlusASAServiceRemote service = (PlusASAServiceRemote) MXServer.getMXServer().lookup("PLUSASA");
        UserInfo user = MXServer.getMXServer().getSystemUserInfo();
        // The children string is a comma list that starts with the asked-for asset itself.
        assertEquals("2000,2001,2003", service.getChildren(2000, PlusASAOnOffJobsTest.FEB, user));
        // The position of 2001 on Feb 1 has 2000 as its parent; an asset with no on/off row is
        // refused.
        assertEquals(2000, service.getSAOnOff(user, 2001, PlusASAOnOffJobsTest.FEB).getLong("parentassetid"));
        assertEquals("plusautil/plusASAOnOffNotFound", HostFixture.refusal(() -> service.getSAOnOff(user, 2999, PlusASAOnOffJobsTest.FEB)));
        // The unknown build id comes back as 1 here.
        assertEquals(1, service.getOrCreateUnknownBuildID(user));
        assertEquals(1, service.getRevision(2000, user).getInt("revision"));

        // expandRead loads the children of A's position so the first child row is C's.
        PlusASAOnOffRemote a = PlusASAOnOffJobsTest.position(2000);
        ((RapHierarchicalMbo) a).expandRead();
        PlusASAOnOffRemote c = (PlusASAOnOffRemote) ((MboSetRemote) ((RapHierarchicalMbo) a).childSet()).getMbo(0);
        // C's end item is A (2001), and the next higher end item is P (2000).
        assertEquals(2001, c.eiSAOnOff().getLong("assetid"));
        assertEquals(2000, c.nhEISAOnOff().getLong("assetid"));
        // the engine's position in the platform's model
        assertEquals(2002, a.eiInstallPointBuild().getLong("plusacmbuildid"));
    }

    @Test
    public void pickingARuleRowReentersTheRulesTab() throws Exception
    {
        seed(2200);
        AppInstance app = app(2200, null);
        // The application set is widened to three assets so the rules table has rows to choose
        // from.
        app.getAppBean().getMboSet().setWhere("assetid between 2200 and 2202");
        app.getAppBean().getMboSet().reset();
        PlusAAssetCMRulesTableBean rules = new PlusAAssetCMRulesTableBean();
        app.addDataBean("plusarules_table", rules, null, null);
        SessionContext sc = app.getSessionContext();
        // The highlightrow event carries "1" as its value, and the rules bean makes A2200 its
        // current record.
        sc.setCurrentEvent(new WebClientEvent("highlightrow", "plusarules_table", null, "1", sc), new ControlHandler("plusarules_table"));
        rules.highlightrow();

        assertEquals("A2200", rules.getMbo().getString("assetnum"));
        List<String> queued = new ArrayList<>();
        for (WebClientEvent e : sc.getQueuedEvents())
            queued.add(e.getType() + " " + e.getValueString());
        // The tab is re-entered by going to tab aaa, then back to the rules table, then
        // refreshing.
        assertEquals("[gototab aaa, gototab plusarules_table, refresh null]", queued.toString());
    }

    static MboRemote catalog(long id) throws Exception
    {
        // The catalogue row is looked up by its id alone.
        MboSetRemote cats = HostFixture.set("PLUSACACAT");
        cats.setWhere("plusacacatid = " + id);
        return cats.getMbo(0);
    }

    static MboRemote meter(MboSetRemote meters, String name) throws Exception
    {
        // The scan moves the set's current position and returns null when no meter has the name.
        for (MboRemote m = meters.moveFirst(); m != null; m = meters.moveNext())
            if (m.getString("metername").equals(name))
                return m;
        return null;
    }

    static String counts(MboSetRemote meters, String name) throws Exception
    {
        MboRemote m = meter(meters, name);
        // Gives system and actual counts as doubles joined by a space, such as "100.0 100.0".
        return m.getDouble("plusasystemcount") + " " + m.getDouble("plusaactualcount");
    }
}
