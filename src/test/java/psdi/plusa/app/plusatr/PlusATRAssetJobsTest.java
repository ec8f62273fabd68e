/*
 * Tests technical-record (TR) work on assets through the dialogs the web client opens: creating
 * PMs for the assets a TR covers, changing a TR asset's status, lookups that fill TR asset, PM and
 * work order fields, and superseding a TR. Helpers build a saved TR with one category and serial
 * range, and a saved TR asset, then open dialog beans over them. open wires a bean into an
 * AppInstance whose app bean returns the given set, so the bean reads the related set the record
 * keeps under the dialog's name. That related set therefore has to be created on the record before
 * open is called. Results are checked through fresh sets or SQL.
 */
package psdi.plusa.app.plusatr;

import static psdi.plusa.HostFixture.rows;
import static psdi.plusa.HostFixture.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Statement;

import org.junit.BeforeClass;
import org.junit.Test;

import psdi.app.common.virtual.ChangeStatusSet;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.plusa.HostFixture;
import psdi.plusa.webclient.beans.plusatr.PlusATRAssetChangeStatusBean;
import psdi.plusa.webclient.beans.plusatr.PlusATRCreateAssocPMBean;
import psdi.server.MXServer;
import psdi.util.MXSession;
import psdi.webclient.system.beans.AppBean;
import psdi.webclient.system.beans.AppInstance;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.SessionContext;

public class PlusATRAssetJobsTest
{
    @BeforeClass
    public static void boot() throws Exception
    {
        HostFixture.boot();
        sql("insert into plusacacat (plusacacatid, item, part) values (7, 'A100', 'A100')");
        // Category 7 is item A100. A21's serial S050 lies inside the S001..S100 range that tr
        // sets, and A22's S200 lies outside it.
        sql("insert into asset (assetid, assetuid, assetnum, serialnum, plusacatid, siteid, orgid, priority) values (21, 21, 'A21', 'S050', 7, 'S1', 'O1', 3)");
        // The TR work type exists only in org O1, which the missing-work-type refusal relies on.
        sql("insert into worktype (worktypeid, worktype, woclass, orgid) values (1, 'TR', 'WORKORDER', 'O1')");
        sql("insert into asset (assetid, assetuid, assetnum, serialnum, plusacatid, siteid, orgid, priority) values (22, 22, 'A22', 'S200', 7, 'S1', 'O1', 3)");
    }

    /** A saved TR of org O1 with a serial range on category 7, in the given status, with one dated event when asked. */
    static MboSetRemote tr(String publication, String status, boolean event) throws Exception
    {
        MboSetRemote trs = HostFixture.set("PLUSATR");
        MboRemote tr = trs.add();
        tr.setValue("publication", publication);
        tr.setValue("type", "SB");
        tr.setValue("orgid", "O1");
        tr.setValue("userkey1", "A");
        tr.setValue("userkey3", "C");
        MboRemote cat = tr.getMboSet("PLUSATRCAT").add();
        cat.setValue("catid", 7L);
        cat.setValue("item", "A100");
        cat.setValue("srexpression", "S001..S100");
        if (event)
        {
            MboRemote e = tr.getMboSet("PLUSATREVENT").add();
            // The two dates are 30 days apart, matching the PM frequency asserted later.
            e.setValue("effectivedate", "2024-01-01");
            e.setValue("complybydate", "2024-01-31");
            e.setValue("isinitial", true);
        }
        trs.save();
        // A DRAFT TR is left as saved, and any other status goes through changeStatus. The TR is
        // then read again, so the caller gets its stored set.
        if (!status.equals("DRAFT"))
            PlusATRJobsTest.changeStatus(tr, status);
        return PlusATRJobsTest.reread(tr.getLong("plusatrid")).getThisMboSet();
    }

    /** A dialog bean opened over the set's first record, on the set that the record keeps under the name dialog. */
    static <B extends DataBean> B open(B bean, MboSetRemote set, String dialog) throws Exception
    {
        // The session runs as the system user. The anonymous AppBean hands the given set to the
        // dialog as its app's main set.
        SessionContext sc = new SessionContext(new MXSession(MXServer.getMXServer().getSystemUserInfo()));
        AppBean appBean = new AppBean()
        {
            protected MboSetRemote getMboSetRemote()
            {
                return set;
            }
        };
        AppInstance app = new AppInstance(sc, set.getName(), set.getName(), appBean);
        // The bean is registered under the dialog id with the app bean as its parent. It then
        // works on the related set of that name that the caller created.
        app.addDataBean(dialog, bean, appBean, dialog);
        return bean;
    }

    /** The create-associated-PMs dialog over the TR set's current TR, listing the assets of site S1. */
    static PlusATRCreateAssocPMBean dialog(MboSetRemote trs) throws Exception
    {
        // Creates the ASSETLIST related set on the current TR before open, so the bean finds it
        // under the same name.
        trs.getMbo(0).getMboSet("ASSETLIST", "ASSET", "siteid = 'S1'");
        return open(new PlusATRCreateAssocPMBean(), trs, "ASSETLIST");
    }

    /** A saved TR asset of TR 5 and asset 21, with a work order when given, read again. */
    static MboSetRemote trAsset(Long workorderid) throws Exception
    {
        MboSetRemote trAssets = HostFixture.set("PLUSATRASSET");
        MboRemote a = trAssets.add();
        a.setValue("trid", 5L, 11L);
        a.setValue("assetid", 21L, 11L);
        a.setValue("status", "ACTIVE", 11L);
        if (workorderid != null)
            a.setValue("workorderid", workorderid, 11L);
        trAssets.save();
        // A new set filtered on the saved key, so callers read the stored record. Its first getMbo
        // fetches it.
        trAssets = HostFixture.set("PLUSATRASSET");
        trAssets.setWhere("plusatrassetid = " + a.getLong("plusatrassetid"));
        return trAssets;
    }

    /** The TR asset change-status dialog over the set's TR asset. */
    static PlusATRAssetChangeStatusBean statusDialog(MboSetRemote trAssets) throws Exception
    {
        // Creates the CHANGESTATUS set of PLUSATRASSETCHST on the TR asset, so the status bean
        // finds it.
        trAssets.getMbo(0).getMboSet("CHANGESTATUS", "PLUSATRASSETCHST", "");
        return open(new PlusATRAssetChangeStatusBean(), trAssets, "CHANGESTATUS");
    }

    @Test
    public void theStatusDialogCompletesATrAssetWithItsMocAndRefusesOneWithAWorkOrder() throws Exception
    {
        // With a work order on the TR asset, the refusal comes while the dialog is being opened.
        assertEquals("plusatr/trAssetStatus", HostFixture.refusal(() -> statusDialog(trAsset(99L))));

        MboSetRemote trAssets = trAsset(null);
        ChangeStatusSet dialog = (ChangeStatusSet) statusDialog(trAssets).getMboSet();
        dialog.add().setValue("status", "COMPLETE");
        // Completing without a moc is refused with system/null. Once moc is set on the TR asset,
        // the same dialog executes.
        assertEquals("system/null", HostFixture.refusal(dialog::execute));
        trAssets.getMbo(0).setValue("moc", "COMPLIED WITH TR");
        dialog.execute();
        trAssets.reset();
        assertEquals("COMPLETE", trAssets.getMbo(0).getString("status"));
        assertEquals("COMPLIED WITH TR", trAssets.getMbo(0).getString("moc"));
        // The status history of the TR asset gains a COMPLETE row.
        assertEquals("COMPLETE", trAssets.getMbo(0).getMboSet("PLUSATRASSETSTAT").getMbo(0).getString("status"));
    }

    @Test
    public void theDialogListsTheAssetsTheTrAppliesToAndCreatesTheirPms() throws Exception
    {
        MboSetRemote trs = tr("P15", "ACTIVE", true);
        PlusATRCreateAssocPMBean bean = dialog(trs);

        MboSetRemote assets = bean.getMboSet();
        // Only A21 is offered, because A22's serial S200 lies outside S001..S100.
        assertEquals(1, assets.count());
        assertEquals("A21", assets.getMbo(0).getString("assetnum"));
        assets.select(0);
        bean.execute();

        MboSetRemote pms = HostFixture.set("PM");
        pms.setWhere("plusatrid = " + trs.getMbo(0).getLong("plusatrid"));
        MboRemote pm = pms.getMbo(0);
        assertEquals("A21", pm.getString("assetnum"));
        assertEquals(false, pm.isNull("pmnum"));
        // The description joins publication, userkey1 and userkey3 with hyphens, and the worktype
        // TR is the one seeded for org O1.
        assertEquals("P15-A-C", pm.getString("description"));
        assertEquals(30, pm.getInt("frequency"));
        assertEquals(90, pm.getInt("plusawarnint"));
        assertEquals("TR", pm.getString("worktype"));
        assertEquals("ACTIVE", pm.getString("status"));
        // Each created PM gets a DEACTIVATE action. The TR asset stays ACTIVE, a PLUSAANTRAN row
        // is queued for the asset, and a CreateAssoPM warning is left on the TR set.
        assertEquals("DEACTIVATE", pm.getMboSet("PLUSASAPMACTION").getMbo(0).getString("actiontype"));
        MboSetRemote trAssets = HostFixture.set("PLUSATRASSET");
        trAssets.setWhere("assetid = 21");
        assertEquals("ACTIVE", trAssets.getMbo(0).getString("status"));
        MboSetRemote queue = HostFixture.set("PLUSAANTRAN");
        queue.setWhere("assetid = 21");
        assertEquals(2, queue.getMbo(0).getInt("priority"));
        assertEquals("MASTERPM/CreateAssoPM", trs.getWarnings()[0].getErrorGroup() + "/" + trs.getWarnings()[0].getErrorKey());

        // an event on a meter that A21 lacks; A21 has no on/off record, so the meter is added without an anchor
        sql("insert into meter (meterid, metername, metertype) values (40, 'CYCLES', 'CONTINUOUS')");
        MboSetRemote metered = tr("P18", "ACTIVE", true);
        // The event's meter and count are set by SQL after saving, so the TR is read again before
        // a new dialog opens over it.
        sql("update plusatrevent set meterid = 40, count = 100 where trid = " + metered.getMbo(0).getLong("plusatrid"));
        metered = PlusATRJobsTest.reread(metered.getMbo(0).getLong("plusatrid")).getThisMboSet();
        bean = dialog(metered);
        bean.getMboSet().select(0);
        bean.execute();
        assertEquals("[CYCLES null]", rows("select metername, plusaanchordate from assetmeter where assetnum = 'A21'").toString());
    }

    @Test
    public void onlyAnActiveTrWithEventsInAnOrgWithATrWorkTypeGetsPms() throws Exception
    {
        MboSetRemote otherOrg = tr("P15-O", "ACTIVE", true);
        // The TR is moved to org O2, which has no TR work type. All three refusals come from
        // execute, not from opening the dialog.
        otherOrg.getMbo(0).setValue("orgid", "O2", 2L);
        assertEquals("plusatr/missingTRWorktype", HostFixture.refusal(dialog(otherOrg)::execute));
        assertEquals("plusatr/notActive", HostFixture.refusal(dialog(tr("P15-D", "DRAFT", true))::execute));
        assertEquals("plusatr/noMaintEvents", HostFixture.refusal(dialog(tr("P15-E", "ACTIVE", false))::execute));
    }

    @Test
    public void aTrAssetShowsItsAssetWorkOrderAndItemsAndAPickedTrFillsAPmOrWorkOrderRecord() throws Exception
    {
        sql("insert into workorder (workorderid, wonum, siteid) values (98, 'WO98', 'S1')");
        sql("insert into item (itemid, itemnum) values (1, 'R-1')");
        sql("update asset set itemnum = 'R-1' where assetid = 21");
        // wonum comes from work order 98, itemnum from the asset's item R-1, and item A100 from
        // the asset's catalog 7.
        MboRemote a = trAsset(98L).getMbo(0);
        assertEquals("A21", a.getString("assetnum"));
        assertEquals("WO98", a.getString("wonum"));
        assertEquals("R-1", a.getString("itemnum"));
        assertEquals("A100", a.getString("item"));
        ((Mbo) a).getMboValue("moc").setValueFromLookup(a.getList("moc").getMbo(0));
        assertEquals("Complied with the TR", a.getString("moc"));

        MboRemote tr = PlusATRJobsTest.draft("P17");
        // $TRPM with where 1=2 is an empty PM set, used only to add a record whose owner is a new
        // PM. The next block does the same under a new work order.
        MboRemote underPm = HostFixture.set("PM").add().getMboSet("$TRPM", "PM", "1=2").add();
        ((Mbo) underPm).getMboValue("publication").setValueFromLookup(tr);
        // Picking TR P17 fills both plusatrid and publication when the owner is a PM. Under a work
        // order, only plusatrid is filled and publication stays null.
        assertEquals(tr.getLong("plusatrid"), underPm.getLong("plusatrid"));
        assertEquals("P17", underPm.getString("publication"));
        MboRemote underWo = HostFixture.set("WORKORDER").add().getMboSet("$TRPM", "PM", "1=2").add();
        ((Mbo) underWo).getMboValue("publication").setValueFromLookup(tr);
        assertEquals(tr.getLong("plusatrid"), underWo.getLong("plusatrid"));
        assertTrue(underWo.isNull("publication"));
    }

    @Test
    public void supersedingATrDeletesItsEventPmsThatHaveNoWorkOrder() throws Exception
    {
        sql("insert into masterpm (masterpmid, masterpmnum) values (30, 'MPM30')");
        sql("insert into pm (pmuid, pmnum, masterpm, siteid, status) values (31, 'PM31', 'MPM30', 'S1', 'ACTIVE'), (32, 'PM32', 'MPM30', 'S1', 'ACTIVE')");
        sql("insert into workorder (workorderid, wonum, pmnum, siteid) values (31, 'WO31', 'PM31', 'S1')");
        // Master PM MPM30 has two PMs. PM31 has work order WO31, and PM32 has none but has a
        // pmancestor row.
        sql("insert into pmancestor (pmancestorid, pmnum, ancestor, siteid) values (32, 'PM32', 'PM32', 'S1')");
        MboSetRemote older = tr("P10-A", "DRAFT", false);
        // The older TR's event is due at master PM 30, whose PMs are PM31 and PM32.
        older.getMbo(0).getMboSet("PLUSATREVENT").add().setValue("dueatmasterpmid", 30L);
        older.save();
        PlusATRJobsTest.changeStatus(older.getMbo(0), "ACTIVE");
        MboRemote newer = tr("P10-B", "ACTIVE", false).getMbo(0);

        MboRemote a = PlusATRJobsTest.reread(older.getMbo(0).getLong("plusatrid"));
        // Superseding the older TR and saving sets its status to SUPERSEDED and deletes PM32
        // together with its pmancestor row. PM31, which has a work order, is kept, and so is the
        // master PM.
        a.setValue("supersededby", newer.getLong("plusatrid"));
        a.getThisMboSet().save();
        assertEquals("SUPERSEDED", PlusATRJobsTest.reread(a.getLong("plusatrid")).getString("status"));
        assertEquals(1, PlusATRJobsTest.count("pm", "masterpm = 'MPM30'"));
        assertEquals(1, PlusATRJobsTest.count("pm", "pmnum = 'PM31'"));
        assertEquals(0, PlusATRJobsTest.count("pmancestor", "pmnum = 'PM32'"));
        assertEquals(1, PlusATRJobsTest.count("masterpm", "masterpmid = 30"));
    }
}
