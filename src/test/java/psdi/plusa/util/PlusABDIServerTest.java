/*
 * Runs the BDI cron tasks the way the server does, by calling cronAction() on the instance
 * registered under each name. Boot makes the base configuration concrete, adds a wheel part under
 * the top build, then inserts four assets with one on/off row each. The tests queue assets through
 * createTran and then read the transaction queue and the status table. Both tests share the
 * database booted once. The second test records the status count before its last runs, so its
 * final check does not depend on what ran earlier.
 */
package psdi.plusa.util;

import static org.junit.Assert.assertEquals;

import java.sql.ResultSet;

import org.junit.BeforeClass;
import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.plusa.HostFixture;
import psdi.plusa.app.plusacm.PlusACMFixture;
import psdi.plusa.app.asset.PlusAAssetRemote;
import psdi.server.MXServer;
import psdi.server.SimpleCronTask;

/** The BDI cron task as the host runs it: the registered instance's cronAction(). */
public class PlusABDIServerTest
{
    @BeforeClass
    public static void boot() throws Exception
    {
        HostFixture.boot();
        // The base configuration made concrete; a wheel (catalog item 2, indicator S) under the top build
        HostFixture.sql("insert into plusacacat (plusacacatid, item) values (2, 'WHEEL')");
        MboRemote model = PlusACMFixture.newModel("M1", "1");
        model.getMboSet("PLUSACMCONFIG").getMbo(0).setValue("abstract", false);
        PlusACMFixture.addPart(model, PlusACMFixture.build(model, "L"), "WHEEL", 2).setValue("indicator", "S");
        model.getThisMboSet().save();
        // system_range(1, 4) yields n = 1 to 4, giving assets 1001 to 1004 named A1 to A4. Only n
        // = 3 takes catalog item 2, the wheel; the others take the base configuration's catalog
        // id. Each asset gets one on/off row with id n, dated ten days back.
        HostFixture.sql(
            "insert into asset (assetid, assetnum, plusacatid, serialnum, siteid, orgid) select 1000 + n, 'A' || n, case when n = 3 then 2 else (select catid from plusacmconfig where base = 1) end, 'S' || n, 'S', 'O' from system_range(1, 4) t(n)",
            "insert into plusasaonoff (plusasaonoffid, assetid, ontime, siteid, orgid) select n, 1000 + n, sysdate - 10, 'S', 'O' from system_range(1, 4) t(n)");
    }

    private static String rows(String sql) throws Exception
    {
        return String.join(";", HostFixture.rows(sql));
    }

    /**
     * Queues an asset by calling createTran on its record. The first test expects this to add a
     * plusaantran row with priority 2.
     */
    private static void queue(long assetID) throws Exception
    {
        MboSetRemote assets = HostFixture.set("ASSET");
        assets.setWhere("assetid = " + assetID);
        ((PlusAAssetRemote) assets.getMbo(0)).createTran();
    }

    @Test
    public void runModeCChecksTheQueuedAssets() throws Exception
    {
        queue(1001);
        assertEquals("1001", rows("select assetid from plusaantran where priority = 2"));
        MXServer.getMXServer().getCronTask("PLUSABDI").cronAction();
        // After the run the queue is expected to be empty and 1001 to have exactly one active
        // status row.
        assertEquals("", rows("select assetid from plusaantran"));
        assertEquals("1", rows("select count(*) from plusaanbdistatus where assetid = 1001 and inactivetime is null"));
    }

    @Test
    public void runModesEAndSCheckEndItemsThenOtherAssetsAndAnUnknownOrEmptyModeDoesNothing() throws Exception
    {
        // The end-items task is expected to check 1002 but not 1003, the wheel asset. The assets
        // task then covers 1003.
        MXServer.getMXServer().getCronTask("PLUSABDIENDITEMS").cronAction();
        assertEquals("1", rows("select count(*) from plusaanbdistatus where assetid = 1002"));
        assertEquals("0", rows("select count(*) from plusaanbdistatus where assetid = 1003"));
        MXServer.getMXServer().getCronTask("PLUSABDIASSETS").cronAction();
        assertEquals("1", rows("select count(*) from plusaanbdistatus where assetid = 1003"));

        // 1004 is queued and the status count is noted, so the next two runs can be shown to
        // change neither.
        queue(1004);
        String checked = rows("select count(*) from plusaanbdistatus");
        SimpleCronTask task = MXServer.getMXServer().getCronTask("PLUSABDI");
        // A lower-case "c" and then an empty mode are both expected to leave 1004 queued and to
        // add no status rows.
        task.setParam("RunMode", "c");
        task.cronAction();
        task.setParam("RunMode", "");
        task.cronAction();
        assertEquals("1004", rows("select assetid from plusaantran"));
        assertEquals(checked, rows("select count(*) from plusaanbdistatus"));
    }
}
