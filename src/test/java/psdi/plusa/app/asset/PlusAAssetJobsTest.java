/*
 * Checks how assets load and save through the host's ASSET set. Boot seeds one end-item build that
 * links catalog 5 to build item ENG at lcn L and alc A, and leaves catalog 6 outside any build.
 * Each test inserts rows with SQL, opens them again through HostFixture.set, and checks three
 * things: derived fields, refusals reported as group/key strings, and the history rows a save
 * writes. The tests share the database that boot seeds once for the class.
 */
package psdi.plusa.app.asset;

import static psdi.plusa.HostFixture.rows;
import static psdi.plusa.HostFixture.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.plusa.HostFixture;
import psdi.server.MXServer;

/** Loading and saving assets through PlusAAsset as the host calls it. */
public class PlusAAssetJobsTest
{
    @BeforeClass
    public static void boot() throws Exception
    {
        HostFixture.boot();
        // catalog 5 is the item of an end-item build (engine ENG, lcn L); catalog 6 is in no build
        sql("insert into plusacmbuilditem (plusacmbuilditemid, name) values (50, 'ENG')",
            "insert into plusacmxcat (plusacmxcatid, builditemid, catid) values (50, 50, 5)",
            "insert into plusacmbuild (plusacmbuildid, builditemid, lcn, alc, indicator, indenture, modelid) values (50, 50, 'L', 'A', 'E', 1, 0)");
    }

    @Test
    public void loadingAnAssetSetsEndItemReadOnlySerialAndRowColour() throws Exception
    {
        // Asset 10 has catalog 5, an open on/off record at L/A matching the build, and a
        // current-config status of AOG; the assertions below expect it to load as an end item,
        // coloured Red, with its serial number locked.
        sql("insert into asset (assetid, assetuid, assetnum, siteid, orgid, plusacatid, serialnum) values (10, 10, 'E10', 'S1', 'O1', 5, 'SN10')",
            "insert into plusasaonoff (plusasaonoffid, assetid, lcn, alc, ontime, siteid, orgid) values (10, 10, 'L', 'A', TIMESTAMP '2024-01-01 00:00:00', 'S1', 'O1')",
            "insert into plusaanbdistatus (plusaanbdistatusid, assetid, status, currentconfig, statusedtime) values (10, 10, 'AOG', 1, TIMESTAMP '2024-01-02 00:00:00')");
        MboSetRemote assets = HostFixture.set("ASSET");
        assets.setWhere("assetid = 10");
        MboRemote asset = assets.getMbo(0);

        assertTrue(asset.getBoolean("plusaisenditem"));
        assertEquals("Red", asset.getString("plusarowcolor"));
        // refusal runs the call and returns the group/key of the error it raises, so a read-only
        // field shows up as access/fieldreadonly.
        assertEquals("access/fieldreadonly", HostFixture.refusal(() -> asset.setValue("serialnum", "SN11")));
    }

    @Test
    public void anAssetWhoseParentCannotBeFoundStillLoads() throws Exception
    {
        // Parent GONE names no asset, yet the load must not fail: the top asset falls back to the
        // asset itself (30), and location and registration stay null.
        sql("insert into asset (assetid, assetuid, assetnum, siteid, orgid, parent) values (30, 30, 'C30', 'S1', 'O1', 'GONE')");
        MboSetRemote assets = HostFixture.set("ASSET");
        assets.setWhere("assetid = 30");
        MboRemote asset = assets.getMbo(0);
        assertEquals("30 true true", asset.getLong("plusatopassetid") + " " + asset.isNull("plusanplocation") + " " + asset.isNull("plusanpreg"));
    }

    @Test
    public void savingANewCataloguedAssetStartsItsHistory() throws Exception
    {
        MboSetRemote assets = HostFixture.set("ASSET");
        MboRemote asset = assets.add();
        asset.setValue("assetnum", "E20");
        asset.setValue("siteid", "S1");
        asset.setValue("orgid", "O1");
        // Catalog 5 is in the ENG build, so the save can place the asset.
        asset.setValue("plusacatid", 5L, 11L);
        asset.setValue("serialnum", "SN20");
        assets.save();

        long id = asset.getLong("assetid");
        // The new on/off record has no parent and takes lcn L, alc A and name ENG from the build,
        // and the save also starts a catalog history row (5) and a serial history row (SN20).
        assertEquals("[null L A ENG]", rows("select parentassetid, lcn, alc, name from plusasaonoff where assetid = " + id).toString());
        assertEquals("[5]", rows("select catid from plusasaassetcat where assetid = " + id).toString());
        assertEquals("[SN20]", rows("select serial from plusasaassetsn where assetid = " + id).toString());

        // Catalog 6 belongs to no build, so saving a second asset with it is refused with
        // noCMBuild.
        MboRemote other = assets.add();
        other.setValue("assetnum", "X21");
        other.setValue("plusacatid", 6L, 11L);
        assertEquals("plusaasset/noCMBuild", HostFixture.refusal(() -> assets.save()));
    }
}
