/*
 * Tests the asset BDI status list bean and the revision rules of a status record, using rows
 * seeded once in boot. On-off 1 is an asset of a concrete configuration with no status yet. On-off
 * 2 is an end item on build 900, with an EBW status at revision 2 whose narrative names run 42.
 * On-off 3 is a non-end item on the same build. The first test wraps on-off 1 in an application
 * instance and checks the status row that appears after the bean's updateMap. The second test
 * edits on-off 2's revision against the revision 3 seeded for build 900.
 */
package psdi.plusa.app.plusaan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import org.junit.BeforeClass;
import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.plusa.HostFixture;
import psdi.plusa.app.plusacm.PlusACMFixture;
import psdi.plusa.webclient.beans.asset.PlusAListBDIStatusBean;
import psdi.server.MXServer;
import psdi.util.MXSession;
import psdi.webclient.system.beans.AppBean;
import psdi.webclient.system.beans.AppInstance;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.SessionContext;

public class PlusAANBDIStatusJobsTest
{
    @BeforeClass
    public static void boot() throws Exception
    {
        HostFixture.boot();
        // the base configuration made concrete
        MboRemote model = PlusACMFixture.newModel("M1", "1");
        model.getMboSet("PLUSACMCONFIG").getMbo(0).setValue("abstract", false);
        model.getThisMboSet().save();
        // Raw inserts go round the host's rules. Asset A1 takes its catalog id from the
        // configuration table, and each on-off row starts ten days back through sysdate - 10.
        HostFixture.sql(
            "insert into asset (assetid, assetnum, plusacatid, serialnum, siteid, orgid) select 1001, 'A1', catid, 'S1', 'S', 'O' from plusacmconfig",
            "insert into plusasaonoff (plusasaonoffid, assetid, ontime, siteid, orgid) values (1, 1001, sysdate - 10, 'S', 'O')",
            "insert into asset (assetid, assetnum, siteid, orgid, plusaisenditem) values (1002, 'A2', 'S', 'O', 1)",
            "insert into plusasaonoff (plusasaonoffid, assetid, buildid, ontime, siteid, orgid) values (2, 1002, 900, sysdate - 10, 'S', 'O')",
            "insert into plusaanbdistatus (plusaanbdistatusid, assetid, revision, holdrevision, status, narrative) values (2, 1002, 2, 0, 'EBW', '42+3.1')",
            "insert into plusanbdimapping (plusanbdimappingid, runid, seq, map) values (1, 42, '3.1', 'SEI'), (2, 42, '3.1.2', 'AOG'), (3, 42, '3.2', 'OK'), (4, 43, '3.1', 'OK')",
            "insert into asset (assetid, assetnum, siteid, orgid) values (1003, 'A3', 'S', 'O')",
            "insert into plusasaonoff (plusasaonoffid, assetid, buildid, ontime, siteid, orgid) values (3, 1003, 900, sysdate - 10, 'S', 'O')",
            "insert into plusaanbdistatus (plusaanbdistatusid, assetid, revision, status) values (3, 1003, 2, 'OK')",
            "insert into plusacmrevision (plusacmrevisionid, buildid, revision) values (3, 900, 3)");
    }

    /**
     * Reads one on-off row by its id through a new PLUSASAONOFF query; both tests reach the seeded
     * assets through it.
     */
    static MboRemote onOff(long id) throws Exception
    {
        MboSetRemote onOffs = HostFixture.set("PLUSASAONOFF");
        onOffs.setWhere("plusasaonoffid = " + id);
        return onOffs.getMbo(0);
    }

    @Test
    public void updatingTheMapChecksTheAssetAndShowsItsStatusAndMappingRowsInColour() throws Exception
    {
        MboSetRemote onOffs = onOff(1).getThisMboSet();
        SessionContext sc = new SessionContext(new MXSession(MXServer.getMXServer().getSystemUserInfo()));
        // The anonymous bean hands the application instance this very on-off set, so the list bean
        // works on on-off 1 rather than on a set fetched some other way.
        AppBean appBean = new AppBean()
        {
            protected MboSetRemote getMboSetRemote()
            {
                return onOffs;
            }
        };
        AppInstance app = new AppInstance(sc, "ASSET", "PLUSASAONOFF", appBean);
        PlusAListBDIStatusBean bean = new PlusAListBDIStatusBean();
        app.addDataBean("list_plusabdist", bean, null, null);
        // A child bean over the PLUSAANBDISTATUS relationship of the main record; it starts empty
        // because asset 1001 has no status row yet.
        DataBean configurations = app.addDataBean("list_plusabdist_asset_configuration", new DataBean(), appBean, "PLUSAANBDISTATUS");
        assertTrue(configurations.isEmpty());

        bean.updateMap();
        // The reset makes the child bean reread its relationship and pick up the status row that
        // updateMap produced.
        configurations.reset();
        MboRemote checked = configurations.getMbo(0);
        assertEquals("OK", checked.getString("status"));
        assertEquals("Black", checked.getString("rowcolor"));

        // On-off 2's EBW status shows Orange, and its narrative 42+3.1 yields two of the four
        // seeded mapping rows, both Red.
        MboRemote status = onOff(2).getMboSet("PLUSAANBDISTATUS").getMbo(0);
        assertEquals("Orange", status.getString("rowcolor"));
        MboSetRemote mapping = status.getMboSet("PLUSANBDIMAPPING");
        assertEquals(2, mapping.count());
        assertEquals("Red", mapping.getMbo(0).getString("rowcolor"));
        assertEquals("Red", mapping.getMbo(1).getString("rowcolor"));
        // Once the narrative names no run, the mapping relationship finds no rows.
        status.setValue("narrative", "no run", 11L);
        assertTrue(status.getMboSet("PLUSANBDIMAPPING").isEmpty());
    }

    @Test
    public void aRevisionOfTheBuildIsHeldForTheNextRunAndUncheckingTheHoldRestoresIt() throws Exception
    {
        MboRemote status = onOff(2).getMboSet("PLUSAANBDISTATUS").getMbo(0);
        assertFalse(status.getBoolean("holdrevision"));
        // Build 900 has no revision 99, so it is refused. Revision 3, which is seeded for that
        // build, is accepted and turns the hold on.
        assertEquals("plusaan/invalidRevision", HostFixture.refusal(() -> status.setValue("revision", 99)));
        status.setValue("revision", 3);
        assertTrue(status.getBoolean("holdrevision"));
        // Unchecking the hold puts back the revision it replaced, 2.
        status.setValue("holdrevision", false);
        assertEquals(2, status.getInt("revision"));
        // a held revision can be cleared, which releases the hold
        status.setValue("revision", 3);
        status.setValueNull("revision");
        assertFalse(status.getBoolean("holdrevision"));

        MboRemote notEndItem = onOff(3).getMboSet("PLUSAANBDISTATUS").getMbo(0);
        // Asset A3 is not flagged as an end item, so its revision cannot be edited.
        assertEquals("access/fieldreadonly", HostFixture.refusal(() -> notEndItem.setValue("revision", 3)));
    }
}
