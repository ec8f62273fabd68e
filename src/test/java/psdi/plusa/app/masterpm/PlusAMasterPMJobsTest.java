/*
 * Tests master PM behaviour through the host's sets and beans. It covers alert and warning
 * interval rules on master PMs, PMs and their meters, conversion of intervals when the interval
 * action changes, fractional intervals kept across frequency changes, creating associated PMs for
 * selected assets and updating them per site, and refusing a second job plan sequence where a
 * catalog applies. Boot seeds assets B1 and B3 on catalog 5 with open on/off records, site S1, and
 * the HOURS and CYCLES meters. newMaster builds a valid master, and app wraps any set in a minimal
 * AppInstance so that beans can be attached to it. Each test uses its own master number.
 */
package psdi.plusa.app.masterpm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.rmi.RemoteException;
import java.sql.Statement;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import psdi.app.pm.PMRemote;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.StatefulMboRemote;
import psdi.plusa.HostFixture;
import psdi.plusa.webclient.beans.masterpm.PlusACreateAssocPMBean;
import psdi.plusa.webclient.beans.masterpm.PlusAJobPlanSequenceBean;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.MXSession;
import psdi.webclient.system.beans.AppBean;
import psdi.webclient.system.beans.AppInstance;
import psdi.webclient.system.controller.SessionContext;

public class PlusAMasterPMJobsTest
{
    @BeforeClass
    public static void boot() throws Exception
    {
        HostFixture.boot();
        // The statement is closed by try-with-resources once the seed inserts are done.
        try (Statement st = MXServer.getMXServer().getSystemConnection().createStatement())
        {
            st.executeUpdate("insert into asset (assetid, assetuid, assetnum, siteid, orgid, plusacatid) values (601, 601, 'B1', 'S1', 'O1', 5)");
            st.executeUpdate("insert into asset (assetid, assetuid, assetnum, siteid, orgid, plusacatid) values (603, 603, 'B3', 'S1', 'O1', 5)");
            // These on/off records set only the asset and the on time, so B1 and B3 have open
            // records when associated PMs are made.
            st.executeUpdate("insert into plusasaonoff (plusasaonoffid, assetid, ontime) values (601, 601, timestamp '2020-01-01 00:00:00'),"
                + " (603, 603, timestamp '2020-01-01 00:00:00')");
            st.executeUpdate("insert into site (siteuid, siteid, orgid) values (1, 'S1', 'O1')");
            st.executeUpdate("insert into meter (meterid, metername) values (1, 'HOURS'), (2, 'CYCLES')");
        }
    }

    /**
     * Alert 70 sits below warning 80, which sits below frequency 100, so the master starts in a
     * state none of the interval rules refuse.
     */
    static MboRemote newMaster(MboSetRemote masters, String num) throws Exception
    {
        MboRemote m = masters.add();
        m.setValue("masterpmnum", num);
        m.setValue("orgid", "O1");
        m.setValue("frequency", 100);
        m.setValue("plusaalertint", 70);
        m.setValue("plusawarnint", 80);
        return m;
    }

    /**
     * The anonymous AppBean hands back the given set as its own, so beans attached to this
     * instance work on that set without a database query. The instance is named after the set.
     */
    static AppInstance app(MboSetRemote set) throws Exception
    {
        SessionContext sc = new SessionContext(new MXSession(MXServer.getMXServer().getSystemUserInfo()));
        AppBean appBean = new AppBean()
        {
            protected MboSetRemote getMboSetRemote()
            {
                return set;
            }
        };
        return new AppInstance(sc, set.getName(), set.getName(), appBean);
    }

    @Test
    public void intervalRulesOnMasterPmsPmsAndTheirMeters() throws Exception
    {
        MboRemote m = newMaster(HostFixture.set("MASTERPM"), "M1");
        // Checks the alert interval against its limits: it must stay below frequency 100 and above
        // zero, and 90 is refused because it is not before warning 80.
        assertEquals("plusamaspm/intervalLessThanFrequency", HostFixture.refusal(() -> m.setValue("plusaalertint", 100)));
        assertEquals("plusamaspm/intervalGreaterThanZero", HostFixture.refusal(() -> m.setValue("plusaalertint", 0)));
        assertEquals("plusamaspm/alertBeforeWarning", HostFixture.refusal(() -> m.setValue("plusaalertint", 90)));
        // A warning of 60 is refused because it falls below alert 70.
        assertEquals("plusamaspm/warningLessThanAlert", HostFixture.refusal(() -> m.setValue("plusawarnint", 60)));
        m.setValue("plusaintaction", "PERCENT", 11L);
        // Under PERCENT the intervals are checked as percentages, so an alert of 100 and a warning
        // of 120 are refused.
        assertEquals("plusamaspm/alertPercent", HostFixture.refusal(() -> m.setValue("plusaalertint", 100)));
        assertEquals("plusamaspm/warningPercent", HostFixture.refusal(() -> m.setValue("plusawarnint", 120)));
        m.setValue("plusaintaction", "ABS", 11L);
        // Back under ABS, a frequency of 0 clears both intervals and makes the alert read-only.
        m.setValue("frequency", 0);
        assertTrue(m.isNull("plusaalertint") && m.isNull("plusawarnint"));
        assertEquals("access/fieldreadonly", HostFixture.refusal(() -> m.setValue("plusaalertint", 5)));
        assertEquals("plusamaspm/dueDateExpInvalid", HostFixture.refusal(() -> m.setValue("plusaduedateexp", "13/45")));
        m.setValue("plusaduedateexp", "03/31");
        // Once a due-date expression is set, frequency refuses changes.
        assertEquals("access/fieldreadonly", HostFixture.refusal(() -> m.setValue("frequency", 10)));

        MboRemote meter = m.getMboSet("MASTERPMMETER").add();
        meter.setValue("metername", "HOURS");
        meter.setValue("frequency", 50);
        // A meter's alert is checked against the meter's own frequency of 50, not the master's
        // 100.
        assertEquals("plusamaspm/intervalLessThanFrequency", HostFixture.refusal(() -> meter.setValue("plusaalertint", 60)));

        MboRemote pm = HostFixture.set("PM").add();
        pm.setValue("plusastartdate", "2021-05-01");
        // A stop date before the start date is refused.
        assertEquals("plusapm/stopDateAfterStartDate", HostFixture.refusal(() -> pm.setValue("plusastopdate", "2021-04-01")));
        pm.setValue("frequency", 100);
        pm.setValue("plusaalertint", 70);
        // As on a master, setting the PM frequency to 0 clears the alert that was set under
        // frequency 100.
        pm.setValue("frequency", 0);
        assertTrue(pm.isNull("plusaalertint"));
        MboRemote pmMeter = pm.getMboSet("PMMETER").add();
        pmMeter.setValue("frequency", 40);
        pmMeter.setValue("plusaalertint", 30);
        // The rule runs from the frequency side too: frequency cannot drop to 20, which is below
        // the existing alert of 30.
        assertEquals("plusamaspm/intervalLessThanFrequency", HostFixture.refusal(() -> pmMeter.setValue("frequency", 20)));
    }

    @Test
    public void changingTheIntervalActionConvertsTheIntervals() throws Exception
    {
        MboRemote m = newMaster(HostFixture.set("MASTERPM"), "M2");
        MboRemote meter = m.getMboSet("MASTERPMMETER").add();
        meter.setValue("frequency", 200);
        meter.setValue("plusaalertint", 100);
        meter.setValue("plusawarnint", 150);
        // PRIOR stores each interval as the distance before frequency. The master becomes 100 − 70
        // = 30 and 100 − 80 = 20, and the meter becomes 200 − 100 = 100 and 200 − 150 = 50.
        m.setValue("plusaintaction", "PRIOR");
        assertEquals(30, m.getDouble("plusaalertint"), 0.001);
        assertEquals(20, m.getDouble("plusawarnint"), 0.001);
        assertEquals(100, meter.getDouble("plusaalertint"), 0.001);
        assertEquals(50, meter.getDouble("plusawarnint"), 0.001);
        // PERCENT converts from the PRIOR values. The master alert becomes (100 − 30) / 100 = 70%,
        // and the meter warning becomes (200 − 50) / 200 = 75%.
        m.setValue("plusaintaction", "PERCENT");
        assertEquals(70, m.getDouble("plusaalertint"), 0.001);
        assertEquals(75, meter.getDouble("plusawarnint"), 0.001);
    }

    @Test
    public void aFrequencyChangeKeepsFractionalIntervals() throws Exception
    {
        MboSetRemote masters = HostFixture.set("MASTERPM");
        MboRemote m = newMaster(masters, "M5");
        m.setValue("plusaalertint", 70.5);
        MboRemote meter = m.getMboSet("MASTERPMMETER").add();
        meter.setValue("metername", "HOURS");
        meter.setValue("frequency", 50);
        meter.setValue("plusaalertint", 20.5);
        masters.save();
        m = masters.getMbo(0);
        // Frequencies 90 and 40 still exceed alerts 70.5 and 20.5, so the save must keep the
        // fractional values as they are.
        m.setValue("frequency", 90);
        m.getMboSet("MASTERPMMETER").getMbo(0).setValue("frequency", 40);
        masters.save();
        assertEquals("[70.5 20.5]", HostFixture.rows("select m.plusaalertint, r.plusaalertint from masterpm m join masterpmmeter r on r.masterpmnum = m.masterpmnum where m.masterpmnum = 'M5'").toString());
    }

    @Test
    public void anAssetWithoutAnOpenOnOffRecordGetsItsAssociatedPm() throws Exception
    {
        // B4 has no on/off record, yet the master still creates its PM.
        HostFixture.sql("insert into asset (assetid, assetuid, assetnum, siteid, orgid) values (604, 604, 'B4', 'S1', 'O1')");
        MboSetRemote masters = HostFixture.set("MASTERPM");
        MboRemote m = newMaster(masters, "M6");
        masters.save();
        MboSetRemote assets = HostFixture.set("ASSET");
        assets.setWhere("assetnum = 'B4'");
        assets.select(0);
        ((PlusAMasterPM) masters.getMbo(0)).createAssociatedPMs(assets);
        masters.save();
        assertEquals("[B4]", HostFixture.rows("select assetnum from pm where masterpm = 'M6'").toString());
    }

    @Test
    public void createAndUpdateAssociatedPms() throws Exception
    {
        MboSetRemote masters = HostFixture.set("MASTERPM");
        MboRemote m = newMaster(masters, "M3");
        m.setValue("description", "Check");
        m.setValue("wostatus", "WAPPR");
        // A single job plan sequence, JP1, so the created PMs should carry JP1.
        MboRemote seq = m.getMboSet("MASTERPMSEQ").add();
        seq.setValue("jpnum", "JP1");
        seq.setValue("interval", 1);
        for (String meterName : new String[] {"HOURS", "CYCLES"})
        {
            MboRemote meter = m.getMboSet("MASTERPMMETER").add();
            meter.setValue("metername", meterName);
            meter.setValue("frequency", 500);
        }
        masters.save();

        MboSetRemote assets = HostFixture.set("ASSET");
        assets.setWhere("assetnum in ('B1', 'B3')");
        assets.select(0);
        assets.select(1);
        AppInstance app = app(masters);
        // The bean returns the selected assets as its own set, so execute creates a PM for B1 and
        // one for B3 under master M3, the app bean's current row.
        PlusACreateAssocPMBean bean = new PlusACreateAssocPMBean()
        {
            protected MboSetRemote getMboSetRemote()
            {
                return assets;
            }
        };
        app.addDataBean("createassocpm", bean, app.getAppBean(), null);
        bean.execute();
        // Creation reports a CreateAssoPM warning on the master set, and its parameters name B1
        // and the new PM number.
        assertEquals("MASTERPM/CreateAssoPM", masters.getWarnings()[0].getErrorGroup() + "/" + masters.getWarnings()[0].getErrorKey());

        MboSetRemote pms = HostFixture.set("PM");
        pms.setWhere("masterpm = 'M3' and assetnum = 'B1'");
        MboRemote pm = pms.getMbo(0);
        assertEquals("B1", pm.getString("assetnum"));
        assertEquals("JP1", pm.getString("jpnum"));
        assertEquals("ACTIVE", pm.getString("status"));
        // The PM copies the master's alert of 70 and comes out ACTIVE.
        assertEquals(70, pm.getDouble("plusaalertint"), 0.001);
        assertEquals("[B1, " + pm.getString("pmnum") + "]", Arrays.toString(masters.getWarnings()[0].getParameters()));
        // Each PM copies both master meters, giving 2 per asset across 2 distinct PMs.
        assertEquals("[B1 2, B3 2]", HostFixture.rows("select p.assetnum, count(*) from pm p join pmmeter r on r.pmnum = p.pmnum and r.siteid = p.siteid"
            + " where p.masterpm = 'M3' group by p.assetnum order by p.assetnum").toString());
        assertEquals("[2]", HostFixture.rows("select count(distinct pmnum) from pm where masterpm = 'M3'").toString());

        ((PMRemote) pm).generateWork(false, 0);
        pms.save();
        MboSetRemote wos = HostFixture.set("WORKORDER");
        wos.setWhere("pmnum = '" + pm.getString("pmnum") + "'");
        MboRemote wo = wos.getMbo(0);
        assertEquals("[3]", HostFixture.rows("select count(*) from plusalfevent where workorderid = " + wo.getLong("workorderid")).toString());
        ((StatefulMboRemote) wo).changeStatus("COMP", MXServer.getMXServer().getDate(), null);
        wos.save();
        pms.reset();
        assertEquals(false, pms.getMbo(0).isNull("lastcompdate"));

        m = masters.getMbo(0);
        m.setValue("plusaalertint", 60);
        masters.save();
        MboSetRemote sites = HostFixture.set("SITE");
        // Selecting the first site limits updateAssociatedPMs to PMs there, and the B1 PM picks up
        // the master's new alert of 60.
        sites.select(0);
        ((PlusAMasterPM) m).updateAssociatedPMs(sites);
        pms.reset();
        assertEquals(60, pms.getMbo(0).getDouble("plusaalertint"), 0.001);
    }

    @Test
    public void aSecondJobPlanSequenceIsRefusedForACatalogMasterPm() throws Exception
    {
        MboSetRemote masters = HostFixture.set("MASTERPM");
        MboRemote m = newMaster(masters, "M4");
        AppInstance app = app(masters);
        PlusAJobPlanSequenceBean bean = new PlusAJobPlanSequenceBean();
        app.addDataBean("masterpmseq", bean, app.getAppBean(), "MASTERPMSEQ");
        // While no catalog is linked, the first addrow goes through, so refusal returns null.
        assertEquals(null, HostFixture.refusal(() -> bean.addrow()));
        // Linking catalog 5 to the master makes a further sequence refused with cannotAddJP.
        m.getMboSet("PLUSACAXMASTERPM").add().setValue("catid", 5L);
        assertEquals("plusamaspm/cannotAddJP", HostFixture.refusal(() -> bean.addrow()));
    }

    @Test
    public void aSecondJobPlanSequenceIsRefusedForAPmOnACatalogedAsset() throws Exception
    {
        try (Statement st = MXServer.getMXServer().getSystemConnection().createStatement())
        {
            st.executeUpdate("insert into asset (assetid, assetuid, assetnum, siteid, orgid) values (602, 602, 'B2', 'S1', 'O1')");
        }
        // B1 is on catalog 5 and B2 on none. Each PM gets one sequence freely, and a second one is
        // refused only for B1.
        for (String asset : new String[] {"B1", "B2"})
        {
            MboSetRemote pms = HostFixture.set("PM");
            MboRemote pm = pms.add();
            pm.setValue("siteid", "S1");
            pm.setValue("assetnum", asset);
            AppInstance app = app(pms);
            PlusAJobPlanSequenceBean bean = new PlusAJobPlanSequenceBean();
            app.addDataBean("pmsequence", bean, app.getAppBean(), "PMSEQUENCE");
            bean.addrow();
            assertEquals(asset.equals("B1") ? "plusamaspm/cannotAddJP" : null, HostFixture.refusal(() -> bean.addrow()));
        }
    }
}
