package psdi.plusa.app.masterpm;

import static org.junit.Assert.assertEquals;

import java.sql.Statement;

import org.junit.BeforeClass;
import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.plusa.HostFixture;
import psdi.plusa.webclient.beans.masterpm.PlusAJobPlanSequenceBean;
import psdi.server.MXServer;
import psdi.webclient.system.beans.AppInstance;

public class PlusAJobPlanSeqPMDraft
{
    @BeforeClass
    public static void boot() throws Exception
    {
        PlusAMasterPMJobsTest.boot();
        try (Statement st = MXServer.getMXServer().getSystemConnection().createStatement())
        {
            st.executeUpdate("insert into asset (assetid, assetuid, assetnum, siteid, orgid) values (602, 602, 'B2', 'S1', 'O1')");
        }
    }

    @Test
    public void aSecondJobPlanSequenceIsRefusedForAPmOnACatalogedAsset() throws Exception
    {
        for (String asset : new String[] {"B1", "B2"})
        {
            MboSetRemote pms = HostFixture.set("PM");
            MboRemote pm = pms.add();
            pm.setValue("pmnum", "PM" + asset);
            pm.setValue("siteid", "S1");
            pm.setValue("orgid", "O1");
            pm.setValue("assetnum", asset);
            AppInstance app = PlusAMasterPMJobsTest.app(pms);
            PlusAJobPlanSequenceBean bean = new PlusAJobPlanSequenceBean();
            app.addDataBean("pmsequence", bean, app.getAppBean(), "PMSEQUENCE");
            bean.addrow();
            assertEquals(asset.equals("B1") ? "plusamaspm/cannotAddJP" : null, HostFixture.refusal(() -> bean.addrow()));
        }
    }
}
