package psdi.plusa.app.workorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Statement;

import org.junit.BeforeClass;
import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.plusa.HostFixture;
import psdi.server.MXServer;

public class PlusAWOPublicationDraft
{
    @BeforeClass
    public static void boot() throws Exception
    {
        PlusAWOJobsTest.boot();
    }

    @Test
    public void aWorkOrderShowsTheTechnicalRecordOfItsLifeEvent() throws Exception
    {
        MboRemote wo = PlusAWOJobsTest.newWO("W5");
        assertTrue(wo.isNull("plusapublication"));
        try (Statement st = MXServer.getMXServer().getSystemConnection().createStatement())
        {
            st.executeUpdate("update plusalfevent set trid = 9 where workorderid = " + wo.getLong("workorderid"));
        }
        assertEquals(9, PlusAWOJobsTest.wo("W5").getLong("plusapublication"));
    }
}
