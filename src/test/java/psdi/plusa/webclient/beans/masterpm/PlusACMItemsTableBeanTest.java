/*
 * Checks the CM items table bean of the master PM application. A row added while the master PM has
 * one job plan sequence is linked to it through masterpmid. After a second sequence is added,
 * addrow is refused. The app instance is assembled by hand around an AppBean that hands back the
 * test's own MASTERPM set, so the bean works on the new, unsaved master.
 */
package psdi.plusa.webclient.beans.masterpm;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.plusa.HostFixture;
import psdi.server.MXServer;
import psdi.util.MXSession;
import psdi.webclient.system.beans.AppBean;
import psdi.webclient.system.beans.AppInstance;
import psdi.webclient.system.controller.SessionContext;

public class PlusACMItemsTableBeanTest
{
    @BeforeClass
    public static void boot() throws Exception
    {
        HostFixture.boot();
    }

    @Test
    public void catalogItemsAreAddedOnlyWhileTheMasterPmHasOneJobPlanSequence() throws Exception
    {
        MboSetRemote masters = HostFixture.set("MASTERPM");
        MboRemote master = masters.add();
        master.setValue("masterpmnum", "M27");
        master.getMboSet("MASTERPMSEQ").add().setValue("jpnum", "JP1");
        SessionContext session = new SessionContext(new MXSession(MXServer.getMXServer().getSystemUserInfo()));
        // Overrides the set lookup so the app bean serves the very set that holds the unsaved
        // master and its sequence rows.
        AppBean appBean = new AppBean()
        {
            protected MboSetRemote getMboSetRemote()
            {
                return masters;
            }
        };
        AppInstance app = new AppInstance(session, "PLUSAMASPM", "MASTERPM", appBean);
        PlusACMItemsTableBean items = new PlusACMItemsTableBean();
        app.addDataBean("cmitems", items, appBean, "PLUSACAXMASTERPM");
        items.addrow();
        assertEquals(master.getUniqueIDValue(), items.getMbo().getLong("masterpmid"));

        master.getMboSet("MASTERPMSEQ").add().setValue("jpnum", "JP2");
        // Adding the second sequence to the same master is what turns the next addrow into the
        // cmItemJPSequence refusal.
        assertEquals("plusamaspm/cmItemJPSequence", HostFixture.refusal(() -> items.addrow()));
        // The refused call adds nothing, so the count stays at the one row added before.
        assertEquals(1, items.count());
    }
}
