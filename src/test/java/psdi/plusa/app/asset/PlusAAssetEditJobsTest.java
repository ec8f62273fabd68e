/*
 * Tests that boot the host once for the class on a new temporary database, seed rows with plain
 * SQL, then drive assets the way the host does: deleting, duplicating, setting fields, reading
 * lookup lists, applying move defaults and saving through the asset application bean. Results are
 * checked by querying tables directly, and refusals by the group/key that HostFixture.refusal
 * returns. All tests share one database and the rows seeded in boot, so each test uses its own
 * asset ids (30, 31, 40–41, 60, 70–72, 80–82) to keep its rows apart from the others'.
 */
package psdi.plusa.app.asset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static psdi.plusa.HostFixture.rows;
import static psdi.plusa.HostFixture.sql;

import org.junit.BeforeClass;
import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.plusa.HostFixture;
import psdi.plusa.app.plusacm.PlusACMFixture;
import psdi.plusa.webclient.beans.asset.PlusAAssetAppBean;
import psdi.plusa.webclient.beans.asset.PlusARefreshAssetTablesBean;
import psdi.plusa.webclient.beans.common.PlusATreeControlBean;
import psdi.server.MXServer;
import psdi.util.MXSession;
import psdi.webclient.system.beans.AppInstance;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.ControlHandler;
import psdi.webclient.system.controller.SessionContext;
import psdi.webclient.system.controller.WebClientEvent;

/** Deleting, duplicating and editing assets through PlusAAsset and its fields as the host calls them. */
public class PlusAAssetEditJobsTest
{
    /**
     * Runs once before any test, and the rows it seeds stay for every test in the class.
     */
    @BeforeClass
    public static void boot() throws Exception
    {
        // Must come first, because the sql calls below run on the connection of the server that
        // boot starts.
        HostFixture.boot();
        // catalog 5 is the item of an end-item build (engine ENG, lcn L)
        sql("insert into plusacmbuilditem (plusacmbuilditemid, name) values (50, 'ENG')",
            "insert into plusacmxcat (plusacmxcatid, builditemid, catid) values (50, 50, 5)",
            "insert into plusacmbuild (plusacmbuildid, builditemid, lcn, alc, indicator, indenture, modelid) values (50, 50, 'L', 'A', 'E', 1, 0)",
            "insert into item (itemid, itemnum, itemsetid) values (5, 'ENGINE', 'SET1')",
            "insert into plusacacat (plusacacatid, item, itemid) values (5, 'ENGINE', 5)");
    }

    /**
     * Re-queries the given set for one asset id and returns its first row, or null when no asset
     * has that id; the caller can reuse the same set for several lookups.
     */
    static MboRemote asset(MboSetRemote assets, long id) throws Exception
    {
        assets.setWhere("assetid = " + id);
        assets.reset();
        return assets.getMbo(0);
    }

    /**
     * Asset 30 has one row in each of nine history tables, all keyed by assetid 30.
     */
    @Test
    public void deletingAnAssetDeletesItsHistoryRows() throws Exception
    {
        sql("insert into asset (assetid, assetuid, assetnum, siteid, orgid, plusacatid) values (30, 30, 'E30', 'S1', 'O1', 5)",
            "insert into plusasaassetcat (plusasaassetcatid, assetid, catid) values (30, 30, 5)",
            "insert into plusasaassetsn (plusasaassetsnid, assetid, serial) values (30, 30, 'SN30')",
            "insert into plusasaeiconfig (plusasaeiconfigid, assetid) values (30, 30)",
            "insert into plusasaeireg (plusasaeiregid, assetid, registration) values (30, 30, 'R30')",
            "insert into plusasaonoff (plusasaonoffid, assetid, lcn, alc, ontime, siteid, orgid) values (30, 30, 'L', 'A', TIMESTAMP '2024-01-01 00:00:00', 'S1', 'O1')",
            "insert into plusaanbdistatus (plusaanbdistatusid, assetid, status) values (30, 30, 'OK')",
            "insert into plusanbdimapping (plusanbdimappingid, assetid) values (30, 30)",
            "insert into plusalfevent (plusalfeventid, assetid, activedate) values (30, 30, TIMESTAMP '2024-01-01 00:00:00')",
            "insert into plusatrasset (plusatrassetid, assetid) values (30, 30)");
        MboSetRemote assets = HostFixture.set("ASSET");
        // delete only marks the asset; without the save below, no row would leave the tables.
        asset(assets, 30).delete();
        assets.save();

        // The asset table itself is checked along with the history tables.
        String[] tables = {"asset", "plusasaassetcat", "plusasaassetsn", "plusasaeiconfig", "plusasaeireg", "plusasaonoff",
            "plusaanbdistatus", "plusanbdimapping", "plusalfevent", "plusatrasset"};
        // An empty result prints as "[]", and the table name is the assertion message, so a
        // failure names the table that kept a row.
        for (String table : tables)
            assertEquals(table, "[]", rows("select * from " + table + " where assetid = 30").toString());
    }

    @Test
    public void aDuplicateKeepsTheCatalogueButNotTheTopAsset() throws Exception
    {
        // The top asset 29 differs from the asset's own id 31, so the check below can tell a
        // copied value from one set on the copy.
        sql("insert into asset (assetid, assetuid, assetnum, siteid, orgid, plusacatid, plusatopassetid) values (31, 31, 'E31', 'S1', 'O1', 5, 29)");
        MboSetRemote assets = HostFixture.set("ASSET");
        MboRemote copy = asset(assets, 31).duplicate();

        assertEquals(5L, copy.getLong("plusacatid"));
        // the top asset is not copied: a copy without a parent is its own top asset
        assertEquals(copy.getLong("assetid"), copy.getLong("plusatopassetid"));
        // Once an asset has a catalogue item, its item number cannot be set directly; a null
        // refusal below means the registration set without any exception.
        assertEquals("access/fieldreadonly", HostFixture.refusal(() -> copy.setValue("itemnum", "X")));
        assertNull(HostFixture.refusal(() -> copy.setValue("plusareg", "R31")));
    }

    /** The asset application open on asset id, with its on/off tree and the tree's detail data source. */
    static PlusAAssetAppBean app(long id) throws Exception
    {
        // A session for the system user, which the application instance below is built on.
        SessionContext sc = new SessionContext(new MXSession(MXServer.getMXServer().getSystemUserInfo()));
        ControlHandler handler = new ControlHandler("plusasaonoff_tree");
        // The current event is a node selection on the on/off tree control.
        sc.setCurrentEvent(new WebClientEvent("selectnode", "plusasaonoff_tree", null, sc), handler);
        PlusAAssetAppBean bean = new PlusAAssetAppBean();
        AppInstance instance = new AppInstance(sc, "ASSET", "ASSET", bean);
        // The application's set is narrowed to the one asset before the tree data beans are
        // attached to it.
        bean.getMboSet().setWhere("assetid = " + id);
        bean.getMboSet().reset();
        // The tree and its detail data source both read the PLUSASAONOFF relationship of the
        // application bean.
        instance.addDataBean("plusasaonoff_tree", new PlusATreeControlBean(), bean, "PLUSASAONOFF");
        instance.addDataBean("plusasaonoff_tree_datasrc", new DataBean(), bean, "PLUSASAONOFF");
        return bean;
    }

    @Test
    public void savingAChangeUnderAnAssetQueuesOneTransactionOnItsTopAsset() throws Exception
    {
        // Asset 40 is a top-level asset; asset 41 sits under T40 with top asset 40, and only 41
        // has a life event.
        sql("insert into asset (assetid, assetuid, assetnum, siteid, orgid, parent, plusatopassetid) values (40, 40, 'T40', 'S1', 'O1', null, null),"
                + " (41, 41, 'C41', 'S1', 'O1', 'T40', 40)",
            "insert into plusasaonoff (plusasaonoffid, assetid, parentassetid, lcn, alc, ontime, siteid, orgid) values (40, 40, null, 'L', 'A', TIMESTAMP '2024-01-01 00:00:00', 'S1', 'O1'),"
                + " (41, 41, 40, 'L1', 'A', TIMESTAMP '2024-01-01 00:00:00', 'S1', 'O1')",
            "insert into plusalfevent (plusalfeventid, assetid, activedate) values (41, 41, TIMESTAMP '2024-01-01 00:00:00')");
        PlusAAssetAppBean bean = app(41);
        // The change is made two relationships down, on asset 41's first on/off record and then
        // its first life event.
        bean.getMbo().getMboSet("PLUSASAONOFF").getMbo(0).getMboSet("PLUSALFEVENT").getMbo(0).setValue("activedatereviewed", true);
        bean.SAVE();
        // The queued transaction names the top asset 40, not the changed asset 41, with priority
        // 2; the boolean flag is stored as 1.
        assertEquals("[40 2]", rows("select assetid, priority from plusaantran").toString());
        assertEquals("[1]", rows("select activedatereviewed from plusalfevent where plusalfeventid = 41").toString());

        // a transaction still pending on the top asset is not queued twice
        bean.SAVE();
        // The second save finds the first transaction still pending, so the queue stays at one
        // row.
        assertEquals(1, rows("select 1 from plusaantran").size());
    }

    @Test
    public void theCatalogueItemSetsTheItemNumberAndTheSerialMustFitItsFormat() throws Exception
    {
        // Item 60 has the catalogue serial format AA99, which the serial-number checks below are
        // tested against.
        sql("insert into item (itemid, itemnum, itemsetid) values (60, 'PUMP', 'SET1')",
            "insert into plusacacat (plusacacatid, item, itemid, serialformat) values (60, 'PUMP', 60, 'AA99')");
        MboSetRemote assets = HostFixture.set("ASSET");
        MboRemote asset = assets.add();
        // the lookup of the catalogue item copies its id first, then the item
        asset.setValue("plusacatid", 60L);
        // Setting the catalogue item after its id fills in the item number, which then becomes
        // read-only.
        asset.setValue("plusaitem", "PUMP");
        assertEquals("PUMP", asset.getString("itemnum"));
        assertEquals("access/fieldreadonly", HostFixture.refusal(() -> asset.setValue("itemnum", "PUMP")));

        // "AB1" is refused with invalidSerialNum, while "AB12" is accepted and kept as it was
        // entered.
        assertEquals("plusaasset/invalidSerialNum", HostFixture.refusal(() -> asset.setValue("serialnum", "AB1")));
        asset.setValue("serialnum", "AB12");
        assertEquals("AB12", asset.getString("serialnum"));

        // an asset given an item number without a catalogue item can take no catalogue item
        MboRemote plain = assets.add();
        // The reverse order locks the other way: an item number set first makes the catalogue item
        // read-only.
        plain.setValue("itemnum", "PUMP");
        assertEquals("access/fieldreadonly", HostFixture.refusal(() -> plain.setValue("plusaitem", "PUMP")));
    }

    @Test
    public void theHierarchyFieldsComeFromTheParentsAndACataloguedAssetKeepsACataloguedParent() throws Exception
    {
        // P70 is top-level with location LOC1 and registration REG1; C71 under P70 has neither;
        // U72 has no catalogue item.
        sql("insert into asset (assetid, assetuid, assetnum, siteid, orgid, plusacatid, parent, location, plusareg) values"
                + " (70, 70, 'P70', 'S1', 'O1', 5, null, 'LOC1', 'REG1'), (71, 71, 'C71', 'S1', 'O1', 5, 'P70', null, null),"
                + " (72, 72, 'U72', 'S1', 'O1', null, null, null, null)",
            "insert into plusasaonoff (plusasaonoffid, assetid, parentassetid, lcn, alc, position, ontime, siteid, orgid) values"
                + " (70, 70, null, 'L', 'A', null, TIMESTAMP '2024-01-01 00:00:00', 'S1', 'O1'),"
                + " (71, 71, 70, 'L1', 'A', '1', TIMESTAMP '2024-01-01 00:00:00', 'S1', 'O1')",
            "insert into locations (locationsid, location, siteid) values (70, 'LOC2', 'S1')");
        MboRemote child = asset(HostFixture.set("ASSET"), 71);
        // The child shows its parent's registration and location as its own next-higher values.
        assertEquals("REG1 LOC1", child.getString("plusanpreg") + " " + child.getString("plusanplocation"));
        // a location of its own is one of its site's, and is shown in place of the parent's
        assertEquals("system/notvalid", HostFixture.refusal(() -> child.setValue("location", "LOC1")));
        // Only LOC2 has a locations row in site S1, so LOC2 is accepted here while LOC1 was
        // refused as not valid.
        child.setValue("location", "LOC2");
        assertEquals("LOC2", child.getString("plusanplocation"));
        // A catalogued asset cannot be given an uncatalogued parent.
        assertEquals("plusaasset/assetCMAsset", HostFixture.refusal(() -> child.setValue("parent", "U72")));

        // the asset move: a catalogued asset keeps its parent, an uncatalogued one takes the new parent
        MboSetRemote moved = HostFixture.set("ASSET");
        moved.setWhere("assetid in (71, 72)");
        // Ordered by id, so row 0 is C71 and row 1 is U72.
        moved.setOrderBy("assetid");
        MboSetRemote defaults = MXServer.getMXServer().getMboSet("ASSETMOVEDFLT", MXServer.getMXServer().getSystemUserInfo());
        // The move defaults are owned by U72, the second row.
        defaults.setOwner(moved.getMbo(1));
        defaults.add().setValue("newparent", "P70");
        ((PlusAAssetSetRemote) moved).applyAssetMoveDefaults((psdi.app.asset.virtual.AssetMoveDfltSetRemote) defaults, "PARENT");
        // The new parent P70 reaches only the uncatalogued U72; C71's new parent stays empty.
        assertEquals("[, P70]", "[" + moved.getMbo(0).getString("newparent") + ", " + moved.getMbo(1).getString("newparent") + "]");
        // The catalogued asset's new parent also stays read-only after the defaults are applied.
        assertEquals("access/fieldreadonly", HostFixture.refusal(() -> moved.getMbo(0).setValue("newparent", "P70")));

        // A fresh application over both assets, one of them catalogued.
        SessionContext sc = new SessionContext(new MXSession(MXServer.getMXServer().getSystemUserInfo()));
        PlusAAssetAppBean bean = new PlusAAssetAppBean();
        AppInstance instance = new AppInstance(sc, "ASSET", "ASSET", bean);
        bean.getMboSet().setWhere("assetid in (71, 72)");
        // Adding the move-asset data bean over these assets is refused with cannotMoveModifyAsset.
        assertEquals("plusaasset/cannotMoveModifyAsset",
            HostFixture.refusal(() -> instance.addDataBean("moveasset", new PlusARefreshAssetTablesBean(), null, null)));
    }

    @Test
    public void anInstalledAssetShowsItsPositionAndTheTopOfItsTreeOnLoad() throws Exception
    {
        // Three levels: T80 at the top, M81 under it at position LH, and C82 under M81 at position
        // FWD; no top asset id is inserted.
        sql("insert into asset (assetid, assetuid, assetnum, siteid, orgid, plusacatid, parent) values"
                + " (80, 80, 'T80', 'S1', 'O1', 5, null), (81, 81, 'M81', 'S1', 'O1', 5, 'T80'), (82, 82, 'C82', 'S1', 'O1', 5, 'M81')",
            "insert into plusasaonoff (plusasaonoffid, assetid, parentassetid, lcn, alc, position, ontime, siteid, orgid) values"
                + " (80, 80, null, 'L', 'A', null, TIMESTAMP '2024-01-01 00:00:00', 'S1', 'O1'),"
                + " (81, 81, 80, 'L1', 'A', 'LH', TIMESTAMP '2024-01-01 00:00:00', 'S1', 'O1'),"
                + " (82, 82, 81, 'L11', 'A', 'FWD', TIMESTAMP '2024-01-01 00:00:00', 'S1', 'O1')");
        MboRemote component = asset(HostFixture.set("ASSET"), 82);
        // Loading C82 gives its own position FWD and the top asset 80, two levels up, worked out
        // on load.
        assertEquals("FWD 80", component.getString("plusaposition") + " " + component.getLong("plusatopassetid"));
    }

    @Test
    public void aModelVariationAndRevisionMustBeOneOfTheCataloguesConfigurations() throws Exception
    {
        // model M1 (its base configuration abstract) with configuration V1, and V2 made abstract; its part is in two positions
        MboRemote model = PlusACMFixture.newModel("M1", "1");
        // The catalogue id comes from the model's first configuration.
        long cat = model.getMboSet("PLUSACMCONFIG").getMbo(0).getLong("catid");
        long v1 = PlusACMFixture.variation(model, "V1").getUniqueIDValue();
        // V2 is made abstract, so the only non-abstract configuration left is V1.
        PlusACMFixture.variation(model, "V2").setValue("abstract", true);
        PlusACMFixture.addChild(model, PlusACMFixture.build(model, "L"));
        // The model is saved before the asset uses it, so the lookup list below can read its
        // configurations.
        model.getThisMboSet().save();
        MboRemote asset = HostFixture.set("ASSET").add();
        // Catalogue id first, then the item, the same order as the catalogue test above.
        asset.setValue("plusacatid", cat);
        asset.setValue("plusaitem", "M1");
        // the lookup lists each non-abstract configuration of the catalogue once and copies the chosen one
        MboSetRemote list = asset.getList("plusamodel");
        // The abstract base configuration and the abstract V2 are left out, which leaves one
        // entry, V1.
        assertEquals(1, list.count());
        String[] targets = {"plusamodelid", "plusaconfigid", "plusarevisionid", "plusamodel", "plusavariation", "plusarevision"};
        String[] sources = {"plusacmmodelid", "configid", "plusacmrevisionid", "model", "variation", "revision"};
        // Each asset field is copied from its paired list column, as choosing the entry in the
        // lookup would do.
        for (int i = 0; i < targets.length; i++)
            asset.setValue(targets[i], list.getMbo(0).getString(sources[i]));
        // The configuration id is V1's unique id, and the revision reads "0".
        assertEquals(v1 + " M1 V1 0", asset.getLong("plusaconfigid") + " " + asset.getString("plusamodel") + " "
            + asset.getString("plusavariation") + " " + asset.getString("plusarevision"));

        // The abstract V2 is refused as a variation.
        assertEquals("system/notvalid", HostFixture.refusal(() -> asset.setValue("plusavariation", "V2")));
        asset.setValueNull("plusamodel");
        // Clearing the model also clears the model id, the configuration id and the revision.
        assertTrue(asset.isNull("plusamodelid") && asset.isNull("plusaconfigid") && asset.isNull("plusarevision"));
    }
}
