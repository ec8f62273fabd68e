/*
 * Covers log problems, which are tickets of class PLUSACM filed under a log's trip entries, and
 * the work orders raised from them through the logs application's create-WO dialog. Class setup
 * inserts an operating asset A1 with catalog 7, item ENG-1 and location HANGAR, plus a
 * decommissioned A2 with none of these. logWithProblems builds a log with trips T7 and T8 and
 * three problems. dialog wires a PlusALogsAppBean, the problems table and the create-WO bean into
 * one application instance, with the createTasks event current. The dialog tests then select table
 * rows, call createTasks or createWO, and check the saved work orders and the problems' links to
 * them.
 */
package psdi.plusa.app.ticket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Statement;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.BeforeClass;
import org.junit.Test;

import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.StatefulMboRemote;
import psdi.plusa.HostFixture;
import psdi.plusa.webclient.beans.plusalogs.PlusALogsAppBean;
import psdi.plusa.webclient.beans.plusalogs.PlusALogsCreateWOBean;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXSession;
import psdi.webclient.system.beans.AppInstance;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.SessionContext;
import psdi.webclient.system.controller.WebClientEvent;

/** Log problems (tickets of class PLUSACM) and the work orders made from them. */
public class PlusACMLogProblemsTest
{
    @BeforeClass
    public static void boot() throws Exception
    {
        HostFixture.boot();
        try (Statement st = MXServer.getMXServer().getSystemConnection().createStatement())
        {
            // A2 is decommissioned and has no catalog, item or location, so the asset lookup on a
            // problem is expected to leave it out.
            st.execute("insert into ASSET (ASSETID, ASSETNUM, SITEID, ORGID, STATUS, PLUSACATID, PLUSAITEM, LOCATION) values"
                + " (1, 'A1', 'S1', 'O1', 'OPERATING', 7, 'ENG-1', 'HANGAR'), (2, 'A2', 'S1', 'O1', 'DECOMMISSIONED', null, null, null)");
            st.execute("insert into PLUSACACAT (PLUSACACATID, ITEM) values (7, 'ENG-1')");
        }
    }

    /** A saved log L on asset A1 with trips T7 (yesterday) and T8, and problems on trips T7, T7, T8. */
    private static MboSetRemote logWithProblems(String logid) throws Exception
    {
        MboSetRemote logs = HostFixture.set("PLUSALOGS");
        MboRemote log = logs.add();
        log.setValue("siteid", "S1");
        log.setValue("orgid", "O1");
        log.setValue("logid", logid);
        log.setValue("assetnum", "A1");
        for (String t : new String[] {"T7", "T8"})
        {
            MboRemote entry = log.getMboSet("PLUSALOGENTRY").add();
            entry.setValue("tripnum", t);
            // Each trip starts one day (86400000 ms) before the server date. Dividing by 1000 and
            // multiplying back drops the milliseconds, so 1700000000123 becomes 1700000000000.
            entry.setValue("startdatetime", new Date((MXServer.getMXServer().getDate().getTime() - 86400000L) / 1000 * 1000));
        }
        logs.save();
        for (String t : new String[] {"T7", "T7", "T8"})
        {
            MboRemote problem = log.getMboSet("PLUSACM").add();
            problem.setValue("plusatripnum", t);
            problem.setValue("plusamechcomments", "brakes");
            // Two problems on T7 and one on T8 give the dialog tests two trips to group work by.
            problem.setValue("status", "OPEN");
        }
        logs.save();
        return logs;
    }

    @Test
    public void aLogProblemIsKeyedAndTakesItsAssetTripAndStatus() throws Exception
    {
        MboSetRemote logs = logWithProblems("L1");
        MboRemote log = logs.getMbo(0);
        MboRemote problem = log.getMboSet("PLUSACM").getMbo(0);
        // A new problem's key gets the LP prefix. Its class, asset, catalog and item come from the
        // log's asset A1.
        assertTrue(problem.getString("ticketid").startsWith("LP"));
        assertEquals("PLUSACM", problem.getString("class"));
        assertEquals("WAPPR", problem.getString("plusawostatus"));
        assertEquals(1, problem.getLong("plusaassetid"));
        assertEquals(7, problem.getLong("plusacatid"));
        assertEquals("ENG-1", problem.getString("plusacmitem"));
        // The report date and log entry id come from the first trip entry.
        assertEquals(log.getMboSet("PLUSALOGENTRY").getMbo(0).getDate("startdatetime"), problem.getDate("reportdate"));
        assertEquals(log.getMboSet("PLUSALOGENTRY").getMbo(0).getLong("plusalogentryid"), problem.getLong("plusalogentryid"));
        MboSetRemote again = HostFixture.set("PLUSALOGS");
        again.setWhere("logid = 'L1'");
        assertTrue(again.getMbo(0).getBoolean("hasproblem"));
        // The key is already set, so generating another one is refused.
        assertEquals("access/CantGenAutoKey", HostFixture.refusal(problem::generateAutoKey));

        problem.setValue("status", "OPEN");
        // Setting a status stamps statusdate with the server time, checked to within five seconds.
        assertEquals(MXServer.getMXServer().getDate().getTime(), problem.getDate("statusdate").getTime(), 5000);
        Date tomorrow = new Date(MXServer.getMXServer().getDate().getTime() + 86400000L);
        // A status date later than the server date is refused even with access checks off.
        assertEquals("plusalogs/statusDateExceedSysDate",
            HostFixture.refusal(() -> problem.setValue("statusdate", tomorrow, MboConstants.NOACCESSCHECK)));
        problem.setValue("createworelasset", true);
        // Once createworelasset is set, the status field becomes read-only.
        assertTrue(problem.getMboValue("status").isFlagSet(MboConstants.READONLY));
        // T9 is not a trip of this log, so it is refused.
        assertEquals("plusalogs/invalidTripnum", HostFixture.refusal(() -> problem.setValue("plusatripnum", "T9")));

        // Only A1 is offered; the decommissioned A2 is left out.
        MboSetRemote assets = problem.getList("assetnum");
        assertEquals(1, assets.count());
        assertEquals("A1", assets.getMbo(0).getString("assetnum"));
        // Clearing the asset also clears the catalog id and item taken from it.
        problem.setValue("assetnum", "");
        assertTrue(problem.isNull("plusacatid"));
        assertTrue(problem.isNull("plusacmitem"));
    }

    @Test
    public void deletingALogsLastProblemClearsItsFlagAndAProblemReadAloneCanBeDeleted() throws Exception
    {
        MboSetRemote logs = logWithProblems("L4");
        // Removing every problem under the log and saving sets the stored hasproblem back to 0.
        logs.getMbo(0).getMboSet("PLUSACM").deleteAll();
        logs.save();
        assertEquals("[0]", HostFixture.rows("select hasproblem from plusalogs where logid = 'L4'").toString());

        logWithProblems("L5");
        MboSetRemote problems = HostFixture.set("PLUSACM");
        problems.setWhere("plusalogentryid in (select plusalogentryid from plusalogentry where logid = 'L5')");
        // One problem, reached through a plain PLUSACM set rather than through its log, can be
        // deleted, leaving the other two.
        problems.getMbo(0).delete();
        problems.save();
        problems.reset();
        assertEquals(2, problems.count());
    }

    @Test
    public void aTicketTakesItsAssetsItemAndRelatedLogProblemsHaveNoAppLink() throws Exception
    {
        MboRemote ticket = HostFixture.set("TICKET").add();
        ticket.setValue("siteid", "S1");
        ticket.setValue("assetnum", "A1");
        // A plain ticket also takes the item of its asset.
        assertEquals("ENG-1", ticket.getString("plusacmitem"));

        MboRemote related = HostFixture.set("RELATEDRECORD").add();
        PlusAFldRelatedRecKey key = new PlusAFldRelatedRecKey(related.getMboValue("relatedreckey"));
        // With no class set, the related-record key links to three applications. With class
        // PLUSACM it has no application link and returns null.
        assertArrayEquals(new String[] {"problem", "sr", "incident"}, key.getAppLink());
        related.setValue("relatedrecclass", "PLUSACM");
        assertNull(key.getAppLink());
    }

    /** The logs application over log L, with its log-problems table and the create-WO dialog. */
    private static PlusALogsCreateWOBean dialog(String logid, SessionContext sc) throws Exception
    {
        PlusALogsAppBean appBean = new PlusALogsAppBean();
        AppInstance app = new AppInstance(sc, "plusalogs", "PLUSALOGS", appBean);
        appBean.initializeApp();
        // The app bean's main set is PLUSALOGTRIP, not PLUSALOGS.
        assertEquals("PLUSALOGTRIP", appBean.getMboSet().getName());
        appBean.getMboSet().setWhere("logid = '" + logid + "'");
        appBean.reset();
        appBean.setCurrentRow(0);
        // The problems table is a child of the app bean over its PLUSACM relationship. The
        // create-WO dialog has no parent, and its own table lists the PLUSACMWO rows.
        app.addDataBean("logprob_table", new DataBean(), appBean, "PLUSACM");
        PlusALogsCreateWOBean createWO = (PlusALogsCreateWOBean) app.addDataBean("createwo", new PlusALogsCreateWOBean(), null, null);
        DataBean table = app.addDataBean("plusacwo_table", new DataBean(), createWO, "PLUSACMWO");
        table.setCurrentRow(0);
        // The current event names createTasks on the createwo dialog, as a button press would.
        sc.setCurrentEvent(new WebClientEvent("createTasks", "createwo", null, sc), null);
        return createWO;
    }

    @Test
    public void selectedLogProblemsBecomeTasksUnderOneWorkOrderPerTrip() throws Exception
    {
        logWithProblems("L2");
        SessionContext sc = new SessionContext(new MXSession(MXServer.getMXServer().getSystemUserInfo()));
        PlusALogsCreateWOBean createWO = dialog("L2", sc);
        // With nothing selected, createTasks queues a message rather than throwing, and the
        // message's group and key are checked.
        createWO.createTasks();
        WebClientEvent message = sc.getQueuedEvents().get(0);
        assertEquals("plusalogs/logProbSelEmpty", ((MXApplicationException) message.getValue()).getErrorGroup() + "/"
            + ((MXApplicationException) message.getValue()).getErrorKey());

        DataBean table = sc.getCurrentApp().getDataBean("plusacwo_table");
        // All three problem rows are marked: T7, T7 and T8.
        table.select(0, 3);
        createWO.createTasks();
        sc.getCurrentApp().getAppBean().save();

        MboSetRemote wos = HostFixture.set("WORKORDER");
        wos.setWhere("istask = 0");
        wos.setOrderBy("description");
        // There is one parent work order per trip. T7's two problems become tasks 10 and 20 under
        // the first, and T8's problem is linked to the second.
        assertEquals(2, wos.count());
        // Ordering by description puts the T7 work order first, and its location is the asset's
        // HANGAR.
        assertEquals("Log: L2 Trip: T7 Description: brakes", wos.getMbo(0).getString("description"));
        assertEquals("HANGAR", wos.getMbo(0).getString("location"));
        MboSetRemote tasks = HostFixture.set("WORKORDER");
        tasks.setWhere("istask = 1 and parent = '" + wos.getMbo(0).getString("wonum") + "'");
        tasks.setOrderBy("taskid");
        assertEquals(2, tasks.count());
        assertEquals(10, tasks.getMbo(0).getInt("taskid"));
        assertEquals(20, tasks.getMbo(1).getInt("taskid"));
        assertEquals("L2-T7:brakes", tasks.getMbo(0).getString("description"));
        assertEquals("LOG", tasks.getMbo(0).getString("worktype"));
        MboSetRemote problems = HostFixture.set("PLUSACM");
        problems.setWhere("plusatripnum = 'T8' and plusawonum is not null");
        assertEquals(wos.getMbo(1).getString("wonum"), problems.getMbo(0).getString("plusawonum"));

        // read without its log, a problem whose status date is not its work order's takes the work order's
        HostFixture.sql("update workorder set statusdate = TIMESTAMP '2024-01-02 00:00:00' where wonum = '" + wos.getMbo(1).getString("wonum") + "'");
        problems.reset();
        assertEquals("2024-01-02 00:00:00", problems.getMbo(0).getString("statusdate"));
        // A second read must give the same date.
        problems.reset();
        assertEquals("2024-01-02 00:00:00", problems.getMbo(0).getString("statusdate"));

        // a status change gives the work order the date of the change, which its problem then takes
        ((StatefulMboRemote) wos.getMbo(1)).changeStatus("APPR", new GregorianCalendar(2024, 1, 3).getTime(), null);
        wos.save();
        problems.reset();
        assertEquals("APPR 2024-02-03 00:00:00", problems.getMbo(0).getString("plusawostatus") + " " + problems.getMbo(0).getString("statusdate"));

        // read under its trip's log entry (the entry's delete reads them), then under its log once its approved work order is complete
        String wonum = wos.getMbo(1).getString("wonum");
        HostFixture.sql("update workorder set statusdate = TIMESTAMP '2024-02-04 00:00:00' where wonum = '" + wonum + "'");
        MboSetRemote logs = HostFixture.set("PLUSALOGS");
        logs.setWhere("logid = 'L2'");
        MboRemote trip = logs.getMbo(0).getMboSet("$T8", "PLUSALOGENTRY", "logid = :logid and tripnum = 'T8'").getMbo(0);
        // T8's entry still has a problem, so deleting it is refused.
        assertEquals("plusalogs/tripHasProblems", HostFixture.refusal(trip::delete));
        // The work order is set to COMP with an earlier date directly in the table, not through
        // changeStatus.
        HostFixture.sql("update workorder set status = 'COMP', statusdate = TIMESTAMP '2024-01-03 00:00:00' where wonum = '" + wonum + "'");
        logs.reset();
        assertEquals(3, logs.getMbo(0).getMboSet("PLUSACM").count());
        // Read under the log, the completed work order's status and date reach the stored ticket
        // row, which keeps T8's entry id.
        assertEquals("[COMP 2024-01-03 00:00:00 " + trip.getLong("plusalogentryid") + "]", HostFixture.rows(
            "select plusawostatus, statusdate, plusalogentryid from ticket where plusawonum = '" + wonum + "'").toString());
    }

    @Test
    public void eachSelectedLogProblemGetsItsOwnWorkOrder() throws Exception
    {
        logWithProblems("L3");
        SessionContext sc = new SessionContext(new MXSession(MXServer.getMXServer().getSystemUserInfo()));
        PlusALogsCreateWOBean createWO = dialog("L3", sc);
        DataBean table = sc.getCurrentApp().getDataBean("plusacwo_table");
        // Two problem rows are selected, and createWO gives each one its own work order.
        table.select(1, 2);
        createWO.createWO();
        sc.getCurrentApp().getAppBean().save();

        MboSetRemote problems = HostFixture.set("PLUSACM");
        problems.setWhere("plusawonum is not null and plusalogentryid in (select plusalogentryid from plusalogentry where logid = 'L3')");
        assertEquals(2, problems.count());
        MboSetRemote wos = HostFixture.set("WORKORDER");
        wos.setWhere("wonum = '" + problems.getMbo(0).getString("plusawonum") + "'");
        // The work order records the problem it came from by class and ticket id.
        assertEquals("PLUSACM", wos.getMbo(0).getString("origrecordclass"));
        assertEquals(problems.getMbo(0).getString("ticketid"), wos.getMbo(0).getString("origrecordid"));
        // Success queues a dialogok event.
        assertTrue(sc.getQueuedEvents().stream().anyMatch(e -> "dialogok".equals(e.getType())));
    }
}
