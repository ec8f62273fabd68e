/*
 * Checks the BDI interpreter on one on/off record whose asset has no build position. The boot step
 * creates a model, then inserts asset 1001 and its on/off row by SQL. The test constructs the
 * interpreter for that record and reads the mapping and status tables to see what it wrote.
 */
package psdi.plusa.util;

import static org.junit.Assert.assertEquals;

import java.sql.ResultSet;

import org.junit.BeforeClass;
import org.junit.Test;

import psdi.mbo.MboSetRemote;
import psdi.plusa.HostFixture;
import psdi.plusa.app.plusacm.PlusACMFixture;

public class PlusABDIInterpreterTest
{
    @BeforeClass
    public static void boot() throws Exception
    {
        HostFixture.boot();
        PlusACMFixture.newModel("M1", "1");
        HostFixture.sql(
            "insert into asset (assetid, assetnum, plusacatid, serialnum, siteid, orgid) values (1001, 'A1', 77, 'S1', 'S', 'O')",
            "insert into plusasaonoff (plusasaonoffid, assetid, ontime, siteid, orgid) values (1, 1001, sysdate - 10, 'S', 'O')");
    }

    /**
     * Joins every returned value with semicolons, so a one-row, one-column query gives the bare
     * value, which the test parses as a long.
     */
    private static String rows(String sql) throws Exception
    {
        return String.join(";", HostFixture.rows(sql));
    }

    @Test
    public void anAssetWithNoBuildPositionIsMappedInvalidAndRolledUp() throws Exception
    {
        MboSetRemote onOffs = HostFixture.set("PLUSASAONOFF");
        onOffs.setWhere("plusasaonoffid = 1");
        long model = Long.parseLong(rows("select plusacmmodelid from plusacmmodel"));
        long config = Long.parseLong(rows("select plusacmconfigid from plusacmconfig"));
        // Only the constructor is called and its object is dropped; the outcome is read back from
        // the tables.
        new PlusABDIInterpreter(onOffs.getMbo(0), model, config, 'C');
        assertEquals("BMR 0001 Invalid Position - No Build Position found for this Asset",
            rows("select map || ' ' || seq || ' ' || narrative from plusanbdimapping where assetid = 1001 and inactivetime is null"));
        String runID = rows("select runid from plusanbdimapping");
        // The status narrative is expected to be the mapping row's run id joined by "+" to its
        // sequence 0001, with the status INVALID.
        assertEquals("INVALID " + runID + "+0001", rows("select status || ' ' || narrative from plusaanbdistatus where assetid = 1001"));
    }
}
