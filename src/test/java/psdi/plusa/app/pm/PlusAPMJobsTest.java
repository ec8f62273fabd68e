/*
 * Exercises PM rules around life events, PM actions, asset changes and master PMs. Class setup
 * inserts two assets with catalog id 5. Each test builds PMs through newPM, links them with
 * PLUSASAPMACTION rows through action, and checks the result by counting PLUSALFEVENT or WORKORDER
 * rows with raw SQL. openEvents counts events with no inactivedate, split into the event without a
 * meter and the meter events. Each test uses its own PM numbers.
 */
package psdi.plusa.app.pm;

import static org.junit.Assert.assertEquals;

import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.BeforeClass;
import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.StatefulMboRemote;
import psdi.plusa.HostFixture;
import psdi.plusa.webclient.beans.pm.PlusAPMAppBean;
import psdi.server.MXServer;
import psdi.util.MXSession;
import psdi.webclient.system.beans.AppInstance;
import psdi.webclient.system.controller.SessionContext;

public class PlusAPMJobsTest
{
    @BeforeClass
    public static void boot() throws Exception
    {
        HostFixture.boot();
        // Both assets carry a catalog id, which A3 in the master PM test does not.
        try (Statement st = MXServer.getMXServer().getSystemConnection().createStatement())
        {
            st.executeUpdate("insert into asset (assetid, assetuid, assetnum, siteid, orgid, plusacatid) values (501, 501, 'A1', 'S1', 'O1', 5)");
            st.executeUpdate("insert into asset (assetid, assetuid, assetnum, siteid, orgid, plusacatid) values (502, 502, 'A2', 'S1', 'O1', 5)");
        }
    }

    static MboRemote pm(String pmnum) throws Exception
    {
        MboSetRemote pms = HostFixture.set("PM");
        // pmnum is quoted straight into the where clause, and a new set is built on each call, so
        // the PM is read as stored.
        pms.setWhere("pmnum = '" + pmnum + "'");
        return pms.getMbo(0);
    }

    static int count(String sql) throws Exception
    {
        try (Statement st = MXServer.getMXServer().getSystemConnection().createStatement(); ResultSet rs = st.executeQuery(sql))
        {
            rs.next();
            return rs.getInt(1);
        }
    }

    static int openEvents(MboRemote pm, String meterCondition) throws Exception
    {
        // meterCondition finishes the clause: "is null" picks the event without a meter, and "is
        // not null" picks meter events. Only events with no inactivedate are counted.
        return count("select count(*) from plusalfevent where pmuid = " + pm.getLong("pmuid") + " and inactivedate is null and pmmeterid " + meterCondition);
    }

    @Test
    public void activatingAPmWithAFrequencyCreatesItsLifeEventsAndFrequencyZeroRemovesThem() throws Exception
    {
        MboSetRemote pms = HostFixture.set("PM");
        MboRemote pm = pms.add();
        pm.setValue("pmnum", "P1");
        pm.setValue("siteid", "S1");
        pm.setValue("orgid", "O1");
        // Saved as INACTIVE, so the save itself creates no events; the sum of both counts shows
        // that none exist yet.
        pm.setValue("status", "INACTIVE");
        pm.setValue("assetnum", "A1");
        pm.setValue("frequency", 30);
        MboRemote meter = pm.getMboSet("PMMETER").add();
        meter.setValue("metername", "HOURS");
        meter.setValue("frequency", 100);
        pms.save();
        assertEquals(0, openEvents(pm, "is null") + openEvents(pm, "is not null"));

        pm = pm("P1");
        ((StatefulMboRemote) pm).changeStatus("ACTIVE", MXServer.getMXServer().getDate(), null);
        pm.getThisMboSet().save();
        assertEquals(1, openEvents(pm, "is null"));
        assertEquals(1, openEvents(pm, "is not null"));

        pm = pm("P1");
        // Frequency 0 closes only the event without a meter; the meter's event stays open.
        pm.setValue("frequency", 0);
        pm.getThisMboSet().save();
        assertEquals(0, openEvents(pm, "is null"));
        assertEquals(1, openEvents(pm, "is not null"));
    }

    /** Adds and saves an active or inactive PM on asset A1 with frequency 30. */
    static MboRemote newPM(String pmnum, String status) throws Exception
    {
        MboSetRemote pms = HostFixture.set("PM");
        MboRemote pm = pms.add();
        pm.setValue("pmnum", pmnum);
        pm.setValue("siteid", "S1");
        pm.setValue("orgid", "O1");
        pm.setValue("status", status);
        pm.setValue("wostatus", "WAPPR");
        pm.setValue("assetnum", "A1");
        pm.setValue("frequency", 30);
        pms.save();
        // Returns a fresh read, so later edits work on the stored record rather than on the set it
        // was added to.
        return pm(pmnum);
    }

    static void action(MboRemote primary, MboRemote secondary, String type) throws Exception
    {
        // The action row is added under the primary and points at the secondary by pmuid, and
        // saving the primary's set commits it. The type string decides what happens to the
        // secondary when the primary's work is generated or its work order completes.
        MboRemote action = primary.getMboSet("PLUSASAPMACTION").add();
        action.setValue("secondarypmuid", secondary.getLong("pmuid"), 11L);
        action.setValue("actiontype", type, 11L);
        primary.getThisMboSet().save();
    }

    @Test
    public void generatingWorkLinksTheOpenLifeEventsAndRunsCreateWoSecondaries() throws Exception
    {
        MboRemote secondary = newPM("P3", "ACTIVE");
        action(newPM("P2", "ACTIVE"), secondary, "CREATE WO");
        PlusAPMRemote pm = (PlusAPMRemote) pm("P2");
        // Generating work on P2 also produces a work order for P3 through the CREATE WO action.
        pm.generateWork(false, 0);
        pm.getThisMboSet().save();

        // For each PM, its life event must now point at a work order that carries that PM's
        // number.
        for (String pmnum : new String[] {"P2", "P3"})
        {
            long pmuid = pm(pmnum).getLong("pmuid");
            assertEquals(1, count("select count(*) from plusalfevent e join workorder w on w.workorderid = e.workorderid"
                + " where e.pmuid = " + pmuid + " and w.pmnum = '" + pmnum + "'"));
        }
        // With a work order already out, generating again is refused.
        assertEquals("plusapm/woAlreadyExists", HostFixture.refusal(() -> ((PlusAPM) pm("P2")).canGenerateWork()));
    }

    @Test
    public void completingAWorkOrderAppliesThePmActions() throws Exception
    {
        MboRemote primary = newPM("P4", "ACTIVE");
        MboRemote toComplete = newPM("P5", "ACTIVE");
        action(primary, toComplete, "COMPLETE");
        action(pm("P4"), newPM("P6", "ACTIVE"), "DEACTIVATE");
        action(pm("P4"), newPM("P7", "INACTIVE"), "ACTIVATE");
        ((PlusAPMRemote) toComplete).generateWork(false, 0);
        toComplete.getThisMboSet().save();
        ((PlusAPMRemote) pm("P4")).generateWork(false, 0);

        MboSetRemote wos = HostFixture.set("WORKORDER");
        wos.setWhere("pmnum = 'P4'");
        ((StatefulMboRemote) wos.getMbo(0)).changeStatus("COMP", MXServer.getMXServer().getDate(), null);
        wos.save();

        // The conditional turns the count into a string, so a failure shows "open" rather than a
        // bare number.
        assertEquals("COMP", count("select count(*) from workorder where pmnum = 'P5' and status = 'COMP'") == 1 ? "COMP" : "open");
        long p5 = toComplete.getLong("pmuid");
        // P5's earlier event is closed with CLAIMED, and one open event without a meter remains.
        assertEquals(1, count("select count(*) from plusalfevent where pmuid = " + p5 + " and inactivecode = 'CLAIMED'"));
        assertEquals(1, openEvents(toComplete, "is null"));
        assertEquals("INACTIVE", pm("P6").getString("status"));
        assertEquals("ACTIVE", pm("P7").getString("status"));
        assertEquals(1, openEvents(pm("P7"), "is null"));
    }

    @Test
    public void completingAWorkOrderKeepsOneOpenLifeEventForAMeterAddedAfterIt() throws Exception
    {
        MboRemote pm = newPM("P14", "ACTIVE");
        ((PlusAPMRemote) pm).generateWork(false, 0);
        pm.getThisMboSet().save();
        pm = pm("P14");
        MboRemote meter = pm.getMboSet("PMMETER").add();
        meter.setValue("metername", "HOURS");
        meter.setValue("frequency", 100);
        pm.getThisMboSet().save();
        // The meter added after generation gets one open event.
        assertEquals(1, openEvents(pm, "is not null"));

        MboSetRemote wos = HostFixture.set("WORKORDER");
        wos.setWhere("pmnum = 'P14'");
        ((StatefulMboRemote) wos.getMbo(0)).changeStatus("COMP", MXServer.getMXServer().getDate(), null);
        wos.save();
        // Completion leaves exactly one open event for that meter, neither zero nor two.
        assertEquals(1, openEvents(pm, "is not null"));
    }

    @Test
    public void pmDeleteAndAssetRules() throws Exception
    {
        MboRemote primary = newPM("P8", "INACTIVE");
        MboRemote secondary = newPM("P9", "INACTIVE");
        action(primary, secondary, "ACTIVATE");
        // A PM named as a secondary in an action cannot be deleted, and neither side of the action
        // may change its asset.
        assertEquals("plusapm/deleteSecondaryPM", HostFixture.refusal(() -> pm("P9").delete()));
        assertEquals("plusapm/changeAssetPrimaryPM", HostFixture.refusal(() -> pm("P8").setValue("assetnum", "A2")));
        assertEquals("plusapm/changeAssetSecondaryPM", HostFixture.refusal(() -> pm("P9").setValue("assetnum", "A2")));

        MboRemote pm = newPM("P10", "ACTIVE");
        // An unlinked PM may move to A2, and its life event follows, now carrying assetid 502.
        pm.setValue("assetnum", "A2");
        pm.getThisMboSet().save();
        assertEquals(1, count("select count(*) from plusalfevent where assetid = 502 and pmuid = " + pm.getLong("pmuid")));

        MboRemote withTR = pm("P10");
        withTR.setValue("plusatrid", 77L, 11L);
        withTR.getThisMboSet().save();
        try (Statement st = MXServer.getMXServer().getSystemConnection().createStatement())
        {
            // A TR asset row for trid 77 and the PM's new asset is inserted directly; deleting the
            // PM must remove it.
            st.executeUpdate("insert into plusatrasset (plusatrassetid, trid, assetid) values (1, 77, 502)");
        }
        withTR = pm("P10");
        withTR.delete();
        withTR.getThisMboSet().save();
        assertEquals(0, count("select count(*) from plusatrasset where trid = 77"));

        SessionContext sc = new SessionContext(new MXSession(MXServer.getMXServer().getSystemUserInfo()));
        PlusAPMAppBean bean = new PlusAPMAppBean();
        new AppInstance(sc, "PM", "PM", bean);
        bean.INSERT();
        bean.getMbo().setValue("pmnum", "P11");
        // Saving through the application bean requires an asset. Once site and asset are given,
        // the new PM is saved as INACTIVE.
        assertEquals("plusapm/assetnumRequired", HostFixture.refusal(() -> bean.SAVE()));
        bean.getMbo().setValue("siteid", "S1");
        bean.getMbo().setValue("assetnum", "A2");
        bean.SAVE();
        assertEquals("INACTIVE", pm("P11").getString("status"));
    }

    @Test
    public void aMasterPmIsRefusedTwiceOnACatalogedAsset() throws Exception
    {
        try (Statement st = MXServer.getMXServer().getSystemConnection().createStatement())
        {
            st.executeUpdate("insert into masterpm (masterpmid, masterpmnum, orgid) values (1, 'MP1', 'O1')");
            // A3 has no catalog id, unlike A1 and A2.
            st.executeUpdate("insert into asset (assetid, assetuid, assetnum, siteid, orgid) values (503, 503, 'A3', 'S1', 'O1')");
        }
        MboRemote first = newPM("P12", "INACTIVE");
        first.setValue("masterpm", "MP1");
        first.getThisMboSet().save();
        MboRemote second = newPM("P13", "INACTIVE");
        // MP9 does not exist, so validation fails. MP1 is already on P12, which is on the same
        // asset A1, so it is refused for P13.
        assertEquals("system/notvalid", HostFixture.refusal(() -> second.setValue("masterpm", "MP9")));
        assertEquals("plusapm/duplicateAssetMasterPM", HostFixture.refusal(() -> second.setValue("masterpm", "MP1")));
        // On A3, which has no catalog id, the same master PM is accepted.
        second.setValue("assetnum", "A3");
        second.setValue("masterpm", "MP1");
        second.getThisMboSet().save();
        assertEquals("MP1", pm("P13").getString("masterpm"));
    }
}
