/*
 * Seeds two meters and four applicability rows with raw SQL. It then uses the host's METER record
 * set to check what deleting meter 42 does to the PLUSACMAPPLE rows whose ry2 holds its id. An
 * undelete before save leaves every row. A saved delete removes the C4 and C6 rows of meter 42 but
 * keeps its C1 row and meter 43's C5 row.
 */
package psdi.plusa.app.meter;

import static org.junit.Assert.assertEquals;

import java.sql.Statement;

import org.junit.BeforeClass;
import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.plusa.HostFixture;
import psdi.server.MXServer;

/** Deleting a meter, as the host calls it. */
public class PlusAMeterJobsTest
{
    @BeforeClass
    public static void boot() throws Exception
    {
        HostFixture.boot();
    }

    @Test
    public void deletingAMeterDeletesItsApplicabilityRowsAndUndeleteKeepsThem() throws Exception
    {
        try (Statement st = MXServer.getMXServer().getSystemConnection().createStatement())
        {
            st.executeUpdate("insert into meter (meterid, metername) values (42, 'HOURS'), (43, 'CYCLES')");
            st.executeUpdate("insert into plusacmapple (plusacmappleid, appletype, ry2) values (1, 'C4', 42), (2, 'C6', 42), (3, 'C1', 42), (4, 'C5', 43)");
        }
        MboSetRemote meters = HostFixture.set("METER");
        meters.setWhere("meterid = 42");
        MboRemote meter = meters.getMbo(0);
        meter.delete();
        // Undeleting before save leaves nothing to commit, so all four rows must still be there
        // after the save.
        meter.undelete();
        meters.save();
        assertEquals(4, HostFixture.set("PLUSACMAPPLE").count());

        meter.delete();
        meters.save();
        MboSetRemote apple = HostFixture.set("PLUSACMAPPLE");
        assertEquals("C1 C5", apple.getMbo(0).getString("appletype") + " " + apple.getMbo(1).getString("appletype"));
        assertEquals(1, HostFixture.set("METER").count());
    }
}
