package psdi.plusa.app.pm;

import static org.junit.Assert.assertEquals;

import java.sql.Statement;

import org.junit.BeforeClass;
import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.plusa.HostFixture;
import psdi.server.MXServer;

public class PlusAPMMasterPMDraft
{
    @BeforeClass
    public static void boot() throws Exception
    {
        PlusAPMJobsTest.boot();
    }

    @Test
    public void aMasterPmIsRefusedTwiceOnACatalogedAsset() throws Exception
    {
        try (Statement st = MXServer.getMXServer().getSystemConnection().createStatement())
        {
            st.executeUpdate("insert into masterpm (masterpmid, masterpmnum, orgid) values (1, 'MP1', 'O1')");
            st.executeUpdate("insert into asset (assetid, assetuid, assetnum, siteid, orgid) values (503, 503, 'A3', 'S1', 'O1')");
        }
        MboRemote first = PlusAPMJobsTest.newPM("P12", "INACTIVE");
        first.setValue("masterpm", "MP1");
        first.setValue("masterpm", "MP1");
        first.getThisMboSet().save();
        MboRemote second = PlusAPMJobsTest.newPM("P13", "INACTIVE");
        assertEquals("system/notvalid", HostFixture.refusal(() -> second.setValue("masterpm", "MP9")));
        assertEquals("plusapm/duplicateAssetMasterPM", HostFixture.refusal(() -> second.setValue("masterpm", "MP1")));
        second.setValue("assetnum", "A3");
        second.setValue("masterpm", "MP1");
        second.getThisMboSet().save();
        assertEquals("MP1", PlusAPMJobsTest.pm("P13").getString("masterpm"));
    }
}
