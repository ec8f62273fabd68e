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
        PlusACMFixture.newModel("M1", "1");
        HostFixture.sql(
            // The base configuration made concrete; a second build item (indicator S) under the top build
            "update plusacmconfig set abstract = 0",
            "insert into plusacmbuilditem (plusacmbuilditemid, modelid, name) select 2, modelid, 'WHEEL' from plusacmbuilditem",
            "insert into plusacmbuild (plusacmbuildid, modelid, lcn, indenture, builditemid, indicator) select 2, modelid, 'L0001', 2, 2, 'S' from plusacmbuild",
            "insert into plusacmxcat (plusacmxcatid, builditemid, catid) values (2, 2, 2)",
            "insert into plusacmconfig (plusacmconfigid, buildid, catid, variation, abstract) values (2, 2, 2, 'W', 0)",
            // PLUSACMVBUILD (a configuration at its build) is a table of the schema: filled here
            "insert into plusacmvbuild (buildid, configid, plusacmmodelid, plusacacatid, abstract) select b.plusacmbuildid, c.plusacmconfigid, b.modelid, c.catid, c.abstract from plusacmbuild b, plusacmconfig c where c.buildid = b.plusacmbuildid",
            "insert into asset (assetid, assetnum, plusacatid, serialnum, siteid, orgid) select 1000 + n, 'A' || n, case when n = 3 then 2 else (select catid from plusacmconfig where base = 1) end, 'S' || n, 'S', 'O' from system_range(1, 4) t(n)",
            "insert into plusasaonoff (plusasaonoffid, assetid, ontime, siteid, orgid) select n, 1000 + n, sysdate - 10, 'S', 'O' from system_range(1, 4) t(n)");
    }

    private static String rows(String sql) throws Exception
    {
        return String.join(";", HostFixture.rows(sql));
    }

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
        assertEquals("", rows("select assetid from plusaantran"));
        assertEquals("1", rows("select count(*) from plusaanbdistatus where assetid = 1001 and inactivetime is null"));
    }

    @Test
    public void runModesEAndSCheckEndItemsThenOtherAssetsAndAnUnknownOrEmptyModeDoesNothing() throws Exception
    {
        MXServer.getMXServer().getCronTask("PLUSABDIENDITEMS").cronAction();
        assertEquals("1", rows("select count(*) from plusaanbdistatus where assetid = 1002"));
        assertEquals("0", rows("select count(*) from plusaanbdistatus where assetid = 1003"));
        MXServer.getMXServer().getCronTask("PLUSABDIASSETS").cronAction();
        assertEquals("1", rows("select count(*) from plusaanbdistatus where assetid = 1003"));

        queue(1004);
        String checked = rows("select count(*) from plusaanbdistatus");
        SimpleCronTask task = MXServer.getMXServer().getCronTask("PLUSABDI");
        task.setParam("RunMode", "c");
        task.cronAction();
        task.setParam("RunMode", "");
        task.cronAction();
        assertEquals("1004", rows("select assetid from plusaantran"));
        assertEquals(checked, rows("select count(*) from plusaanbdistatus"));
    }
}
