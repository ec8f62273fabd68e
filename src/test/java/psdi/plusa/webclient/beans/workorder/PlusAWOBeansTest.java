/*
 * Drives the work order application's beans against the booted host and checks what they leave in
 * the database. Each test makes its own work orders with newWO, opens the application on one of
 * them with app(), attaches dialog and table beans, and runs their actions. It checks results as
 * SQL rows joined by rows(), and refused actions by their message key through HostFixture.refusal.
 * boot() must run before any test, because it boots the host, builds the shared user and inserts
 * assets C1 and C2. The tests use distinct work order numbers, so rows left by one test do not
 * match another's queries.
 */
package psdi.plusa.webclient.beans.workorder;

import static org.junit.Assert.assertEquals;

import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;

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
import psdi.util.MXSession;
import psdi.webclient.system.beans.AppInstance;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.SessionContext;
import psdi.webclient.system.controller.WebClientEvent;

/** The work order application's beans as the host runs them: deferrals, work packages, status cascade, install/remove. */
public class PlusAWOBeansTest
{
    /**
     * Built once in boot and shared by every session that app() opens and by the answers stored
     * through MXApplicationYesNoCancelException.setUserInput.
     */
    static UserInfo user;

    @BeforeClass
    public static void boot() throws Exception
    {
        // Booting comes first because the inserts below go through the host's system connection.
        HostFixture.boot();
        user = new UserInfo("PLANNER");
        user.setInteractive(true);
        user.setInsertSite("S1");
        try (Statement st = MXServer.getMXServer().getSystemConnection().createStatement())
        {
            // Both assets carry plusacatid 5; C1 serves the deferral, package-status and install
            // tests, and C2 serves the work package test.
            st.executeUpdate("insert into asset (assetid, assetuid, assetnum, siteid, orgid, plusacatid) values"
                + " (901, 901, 'C1', 'S1', 'O1', 5), (902, 902, 'C2', 'S1', 'O1', 5)");
        }
    }

    static Date day(String d) throws Exception
    {
        // Gives midnight of that day in the default time zone, so day("2021-05-01") reads back
        // through rows() as 2021-05-01 00:00:00.
        return new SimpleDateFormat("yyyy-MM-dd").parse(d);
    }

    static String rows(String sql) throws Exception
    {
        // Joins the rows with ", ", so a two-row result compares as one string such as "PKG3 COMP,
        // W30 COMP".
        return String.join(", ", HostFixture.rows(sql));
    }

    static MboRemote newWO(String wonum, String assetnum, String status) throws Exception
    {
        // Each call saves one work order in S1/O1, reported 2021-03-01 and due 2021-05-01; that
        // schedfinish is the base the deferral test extends by 3 days. The returned record stays
        // tied to its saved set, so inPackage can change it and save it again.
        MboSetRemote wos = HostFixture.set("WORKORDER");
        MboRemote wo = wos.add();
        wo.setValue("wonum", wonum);
        wo.setValue("siteid", "S1");
        wo.setValue("orgid", "O1");
        wo.setValue("status", status, 11L);
        wo.setValue("assetnum", assetnum);
        wo.setValue("reportdate", day("2021-03-01"));
        wo.setValue("schedfinish", day("2021-05-01"));
        wos.save();
        return wo;
    }

    /** The work order application with the work order current, and the session's current event. */
    static AppInstance app(String wonum) throws Exception
    {
        // A fresh session per call, so each app() has its own beans and queued events while
        // sharing the one user.
        SessionContext sc = new SessionContext(new MXSession(user));
        PlusAWOAppBean bean = new PlusAWOAppBean();
        AppInstance app = new AppInstance(sc, "WOTRACK", "WORKORDER", bean);
        // Narrowing the set to the single work order and then resetting makes getMbo() on the app
        // bean return that work order.
        bean.getMboSet().setWhere("wonum = '" + wonum + "'");
        bean.reset();
        // Actions under test run with this click as the session's current event.
        sc.setCurrentEvent(new WebClientEvent("click", "WOTRACK", null, sc), null);
        return app;
    }

    /** Opens a dialog over the app's work order: its non-persistent set under the given object gets its row first, as the host gives it. */
    static <B extends DataBean> B dialog(AppInstance app, String id, B bean, String object) throws Exception
    {
        ((NonPersistentMboSet) app.getAppBean().getMbo().getMboSet(id.toUpperCase(), object, "")).setup();
        // The bean's object name is the upper-cased id, the same relationship name set up just
        // above, so the bean binds to the set that already holds its row.
        app.addDataBean(id, bean, app.getAppBean(), id.toUpperCase());
        return bean;
    }

    static void select(DataBean table, MboRemote wo) throws Exception
    {
        // Scans by index until getMbo gives null and selects each row whose workorderid matches,
        // which is how the add and remove dialogs get W12 or W11 picked.
        for (int i = 0; table.getMbo(i) != null; i++)
            if (table.getMbo(i).getLong("workorderid") == wo.getLong("workorderid"))
                table.select(i, 1);
    }

    @Test
    public void deferralsAreAddedAndChangeStatusThroughTheirDialogs() throws Exception
    {
        newWO("W1", "C1", "WAPPR");
        AppInstance app = app("W1");
        PlusAWOAppBean appBean = (PlusAWOAppBean) app.getAppBean();
        // With the work order in WAPPR the deferral action returns 2; for COMP and CLOSE work
        // orders the same action is refused at the end of this test.
        assertEquals(2, appBean.PLUSADEF());
        PlusADeferralTableBean table = new PlusADeferralTableBean();
        app.addDataBean("plusadef_table", table, appBean, "PLUSADEF");
        appBean.getMbo().setValue("description", "Leak");
        // An edited, unsaved work order makes needssave return 1 and queue an event whose value is
        // the UnsavedNoUsage exception.
        assertEquals(1, table.needssave());
        assertEquals("workorder/UnsavedNoUsage", ((Exception) app.getSessionContext().getQueuedEvents().get(0).getValue()).getMessage());
        // the SAVE gives the work order back afresh: the table takes the fresh record's deferrals
        appBean.SAVE();

        // A 3-day deferral with adjust on: 2021-05-01 plus 3 days gives the extdate 2021-05-04,
        // and the deferral is saved as PENDING.
        table.addrow();
        table.getMbo().setValue("duration", 3);
        table.getMbo().setValue("adjust", true);
        app.addDataBean("plusadef_dialog", new PlusADeferralDataBean(), table, null).execute();
        assertEquals("W1 PENDING 2021-05-04 00:00:00", rows("select wonum, status, extdate from plusadef"));
        assertEquals(2, table.plusadefstatus());

        // ACTIVE moves the work order's schedfinish to the extdate 2021-05-04, and CAN puts it
        // back to 2021-05-01; the loop order matters, because each run checks the state the
        // previous one left.
        for (String status : new String[] {"ACTIVE", "CAN"})
        {
            // The new status goes in as a fresh row of the CHANGESTATUS set, and the change-status
            // bean opened on that set applies it.
            table.getMbo().getMboSet("CHANGESTATUS", "PLUSADEFCHANGESTATUS", "").add().setValue("status", status);
            app.addDataBean("plusadefstatus", new PlusADeferralChangeStatusBean(), table, "CHANGESTATUS").execute();
            assertEquals(status + (status.equals("ACTIVE") ? " 2021-05-04" : " 2021-05-01") + " 00:00:00",
                rows("select d.status, w.schedfinish from plusadef d join workorder w on w.wonum = d.wonum"));
        }
        // Once the deferral is CAN, asking for its status dialog is refused.
        assertEquals("system/StatusChangeNotAllowed", HostFixture.refusal(() -> table.plusadefstatus()));

        for (String status : new String[] {"COMP", "CLOSE"})
        {
            newWO("W" + status, "C1", status);
            // Each of these work orders is created directly in its final status and opened in its
            // own application.
            assertEquals("plusawo/invalidWOStatForDefCreation", HostFixture.refusal(() -> ((PlusAWOAppBean) app("W" + status).getAppBean()).PLUSADEF()));
        }
    }

    @Test
    public void aWorkPackageIsCreatedFromTheCurrentWorkOrderAndWorkOrdersAreAddedAndRemoved() throws Exception
    {
        MboRemote w10 = newWO("W10", "C2", "WAPPR");
        MboRemote w11 = newWO("W11", "C2", "WAPPR");
        AppInstance app = app("W10");
        PlusACreateWOPkgBean create = dialog(app, "createwopkg", new PlusACreateWOPkgBean(), "PLUSACREATEWOPKG");
        DataBean events = app.addDataBean("plusawopkg_table", new PlusALFEventBean(), create, null);
        // The candidate count goes from 1 to 2 once includeasset is Y and the dialog refreshes; at
        // this point W10 and W11 are both on asset C2.
        assertEquals(1, events.count());
        create.getMbo().setValue("includeasset", "Y");
        create.doRefresh();
        assertEquals(2, events.count());
        create.getMbo().setValue("createwopkg", true);
        create.getMbo().setValue("wopkgnum", "PKG1");
        // Executing with no work order selected is refused.
        assertEquals("plusawo/emptySelWOPkg", HostFixture.refusal(() -> create.execute()));
        events.select(0, 2);
        // a refresh under the same dialog record keeps the set, and with it the selection
        create.doRefresh();
        create.execute();
        // The new package PKG1 is APPR with no parent, and both W10 and W11 are APPR children that
        // carry PKG1 as parent and reference id.
        assertEquals("PKG1 APPR null PKG1, W10 APPR PKG1 PKG1, W11 APPR PKG1 PKG1",
            rows("select wonum, status, parent, plusareferenceid from workorder where wonum like 'PKG%' or wonum like 'W1_' order by wonum"));
        // W10 now belongs to a package, so even opening the create dialog on it is refused.
        assertEquals("plusawo/woAlreadyHasPkg", HostFixture.refusal(() -> dialog(app("W10"), "createwopkg", new PlusACreateWOPkgBean(), "PLUSACREATEWOPKG")));

        // W12 is made after the package exists and joins it through the add dialog.
        MboRemote w12 = newWO("W12", "C2", "WAPPR");
        AppInstance add = app("W10");
        PlusAAddWOPkgBean adder = dialog(add, "addwopkg", new PlusAAddWOPkgBean(), "PLUSACREATEWOPKG");
        adder.getMbo().setValue("includeasset", "Y");
        select(add.addDataBean("plusaaddwopkg_table", new PlusALFEventBean(), adder, null), w12);
        adder.execute();
        assertEquals("PKG1 PKG1", rows("select parent, plusareferenceid from workorder where wonum = 'W12'"));

        AppInstance remove = app("W10");
        PlusARemoveWOPkgBean remover = dialog(remove, "removewopkg", new PlusARemoveWOPkgBean(), "PLUSACREATEWOPKG");
        remover.getMbo().setValue("includeasset", "Y");
        select(remove.addDataBean("plusaremovewopkg_table", new PlusALFEventBean(), remover, null), w11);
        // The first execute is refused with the removal question; the answers stored next for
        // plusARemoveWOPkg decide the later runs: NO cancels and OK removes.
        assertEquals("plusawo/removeWOsFromPkg", HostFixture.refusal(() -> remover.execute()));
        MXApplicationYesNoCancelException.setUserInput("plusARemoveWOPkg", user, MXApplicationYesNoCancelException.NO);
        assertEquals("plusawo/pkgWOsRemovalCancelled", HostFixture.refusal(() -> remover.execute()));
        MXApplicationYesNoCancelException.setUserInput("plusARemoveWOPkg", user, MXApplicationYesNoCancelException.OK);
        remover.execute();
        // Removal clears all three package columns on W11.
        assertEquals("null null null", rows("select parent, plusareference, plusareferenceid from workorder where wonum = 'W11'"));
    }

    /** A work order in package pkg (its top when wonum is pkg), approved. */
    static void inPackage(String wonum, String pkg) throws Exception
    {
        // Members get PKG as parent, and the top, whose wonum equals pkg, gets none; the second
        // save writes these package fields onto the work order newWO already saved.
        MboRemote wo = newWO(wonum, "C1", "APPR");
        wo.setValue("plusareference", "WRKPKG");
        wo.setValue("plusareferenceid", pkg);
        if (!wonum.equals(pkg))
            wo.setValue("parent", pkg);
        wo.getThisMboSet().save();
    }

    @Test
    public void aPackagesStatusChangeWaitsUntilEachOpenChildIsRemovedOrFollows() throws Exception
    {
        for (String wonum : new String[] {"PKG2", "W20", "W21", "PKG3", "W30"})
            inPackage(wonum, wonum.startsWith("W3") || wonum.equals("PKG3") ? "PKG3" : "PKG2");
        AppInstance app = app("PKG2");
        PlusAWOChangeStatusBean status = dialog(app, "status", new PlusAWOChangeStatusBean(), "WOCHANGESTATUS");
        status.getMbo().setValue("status", "COMP");
        // Choosing COMP for a package with open children makes showChildren return 1 and queue the
        // children dialog event.
        assertEquals(1, status.showChildren());
        assertEquals("wo_children_status_change", app.getSessionContext().getQueuedEvents().get(0).getTargetId());
        DataBean children = app.addDataBean("wochildren_table", new PlusAWOChildrenBean(), status, null);
        // Executing is refused while any listed child has neither choice set.
        assertEquals("plusawo/notAllChildrenSet", HostFixture.refusal(() -> status.execute()));
        children.getMbo(0).setValue("plusachangechildstatus", true);
        children.getMbo(1).setValue("plusachangechildstatus", true);
        // With change-status already set on the second row, setting remove on it is refused as
        // read-only, so the test clears one choice before setting the other.
        assertEquals("access/fieldreadonly", HostFixture.refusal(() -> children.getMbo(1).setValue("plusaremovechild", true)));
        children.getMbo(1).setValue("plusachangechildstatus", false);
        children.getMbo(1).setValue("plusaremovechild", true);
        status.execute();
        // Judging by the result, row 0 is W20, which followed to COMP, and row 1 is W21, which
        // stayed APPR and lost its package reference id.
        assertEquals("PKG2 COMP PKG2, W20 COMP PKG2, W21 APPR null",
            rows("select wonum, status, plusareferenceid from workorder where wonum in ('PKG2', 'W20', 'W21') order by wonum"));

        AppInstance list = app("PKG3");
        PlusAWOChangeStatusBean listStatus = dialog(list, "list_status", new PlusAWOChangeStatusBean(), "WOCHANGESTATUS");
        // The list variant refuses to show children before a status is given.
        assertEquals("plusawo/nullReqField", HostFixture.refusal(() -> listStatus.showChildrenList()));
        listStatus.getMbo().setValue("status", "COMP");
        assertEquals(1, listStatus.showChildrenList());
        DataBean listChildren = list.addDataBean("list_wochildren_table", new PlusAWOListChildrenBean(), listStatus, null);
        listChildren.getMbo(0).setValue("plusachangechildstatus", true);
        listStatus.execute();
        assertEquals("PKG3 COMP, W30 COMP", rows("select wonum, status from workorder where wonum in ('PKG3', 'W30') order by wonum"));
    }

    @Test
    public void installAndRemoveNeedACatalogedAssetOnTheWorkOrderOrItsMaterial() throws Exception
    {
        try (Statement st = MXServer.getMXServer().getSystemConnection().createStatement())
        {
            // Configuration data for the install/remove tree: P950 is the top position, and A951
            // sits under it at L1 since 2024-01-01; N1 has no on/off record and no catalog.
            st.executeUpdate("insert into plusacmbuilditem (plusacmbuilditemid, name) values (1, 'UNKNOWN')");
            st.executeUpdate("insert into plusacmbuild (plusacmbuildid, builditemid, lcn, alc, indicator, indenture, modelid) values (1, 1, '0', '00', 'S', 2, 0)");
            st.executeUpdate("insert into plusacmlabel (plusacmlabelid, builditemid, label) values (1, 1, 'UNK')");
            st.executeUpdate("insert into asset (assetid, assetuid, assetnum, siteid, orgid, parent) values (950, 950, 'P950', 'S1', 'O1', null),"
                + " (951, 951, 'A951', 'S1', 'O1', 'P950'), (952, 952, 'N1', 'S1', 'O1', null)");
            st.executeUpdate("insert into plusasaonoff (plusasaonoffid, assetid, parentassetid, lcn, alc, position, label, name, ontime, siteid, orgid) values"
                + " (950, 950, null, 'L', 'A', null, null, 'PLAT', timestamp '2024-01-01 00:00:00', 'S1', 'O1'),"
                + " (951, 951, 950, 'L1', 'A', '1', 'LB', 'ENG', timestamp '2024-01-01 00:00:00', 'S1', 'O1')");
        }
        newWO("W40", "C1", "APPR");
        AppInstance app = app("W40");
        PlusAWOAppBean appBean = (PlusAWOAppBean) app.getAppBean();
        // W40's asset C1 carries catalog 5, so the install/remove action returns 2 and fills
        // plusaasofdate.
        assertEquals(2, appBean.PLUSAINSRE());
        assertEquals(false, appBean.getMbo().isNull("plusaasofdate"));
        newWO("W41", "N1", "APPR");
        // W41's asset N1 has no plusacatid, so the action is refused for it.
        assertEquals("plusawo/noCMAssetForWO", HostFixture.refusal(() -> ((PlusAWOAppBean) app("W41").getAppBean()).PLUSAINSRE()));

        MboSetRemote assets = MXServer.getMXServer().getMboSet("ASSET", user);
        assets.setWhere("assetid = 950");
        RapHierarchicalMbo top = (RapHierarchicalMbo) assets.getMbo(0).getMboSet("PLUSASAONOFF").getMbo(0);
        // Expanding P950's record loads its child positions; the first child is A951's record,
        // which is the one that gets the offtime below.
        top.expandRead();
        MboSetRemote positions = (MboSetRemote) top.childSet();
        positions.getMbo(0).setValue("removeasset", true);
        positions.getMbo(0).setValue("transactiondate", day("2024-02-01"));
        // An inline bean serves that child set under the tree's datasource id, and the current
        // page is set to the dialog before installRemoveGo runs.
        app.addDataBean("plusainsre_grid1_tree1_datasrc", new DataBean()
        {
            protected MboSetRemote getMboSetRemote()
            {
                return positions;
            }
        }, null, null);
        app.setCurrentPageId("plusainsre_dialog");
        appBean.installRemoveGo();
        // Removing with transaction date 2024-02-01 writes that date as A951's offtime.
        assertEquals("2024-02-01 00:00:00", rows("select offtime from plusasaonoff where plusasaonoffid = 951"));
        assertEquals("plusainsre", app.getSessionContext().getQueuedEvents().get(0).getTargetId());

        PlusAActualMaterialBean materials = new PlusAActualMaterialBean();
        // The ACTUALMATERIAL set is created with its where clause before the bean binds to that
        // relationship name.
        appBean.getMbo().getMboSet("ACTUALMATERIAL", "MATUSETRANS", "refwo = :wonum and siteid = :siteid");
        app.addDataBean("actualmaterial", materials, appBean, "ACTUALMATERIAL");
        // With no material rows the action is refused; a rotating asset without a catalog (N1) is
        // refused too, and C1 returns 2.
        assertEquals("plusawo/noMaterialForWO", HostFixture.refusal(() -> materials.plusainsre1()));
        materials.addrow();
        materials.getMbo().setValue("rotassetnum", "N1");
        assertEquals("plusawo/noCMAssetForMat", HostFixture.refusal(() -> materials.plusainsre1()));
        materials.getMbo().setValue("rotassetnum", "C1");
        assertEquals(2, materials.plusainsre1());
    }
}
