/*
 * Runs AddAssetFlag, a subclass of AutoUpgradeTemplateIS that adds PLUSAFLAG to ASSET, on the
 * connection from OracleDriver.defaultConnection. boot seeds the asset A1 and two ASSET
 * attributes, numbered 12 and 995. The test then checks the new column, its value in A1, its
 * metadata and its NOT NULL rule, and finally that a second run fails.
 */
package psdi.script.industrysolution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.BeforeClass;
import org.junit.Test;

import oracle.jdbc.driver.OracleDriver;
import psdi.plusa.HostFixture;

public class AutoUpgradeTemplateISTest
{
    /** The README's example: ASSET gets PLUSAFLAG, NOT NULL, 0 in the rows already there. */
    static class AddAssetFlag extends AutoUpgradeTemplateIS
    {
        AddAssetFlag(Connection con) throws Exception
        {
            super(con);
            // Each row gives the table, the column, the value for rows already present and the
            // object and attribute it is the same as; the test reads these back as 0 and
            // ASSET.DISABLED.
            newPNotNullColumns = new String[][] {{"ASSET", "PLUSAFLAG", "0", "ASSET", "DISABLED"}};
        }

        protected void updateMetadata() throws Exception
        {
            // Only the maxattribute row is inserted here; the test expects attributeno 13 and the
            // sameas columns on it after process, with 12 and 995 already taken on ASSET.
            executeSql("insert into maxattribute (maxattributeid, objectname, attributename, maxtype, length, scale)"
                + " values (maxattributeseq.nextval, 'ASSET', 'PLUSAFLAG', 'YORN', 1, 0)");
        }
    }

    private static Connection con;

    @BeforeClass
    public static void boot() throws Exception
    {
        HostFixture.boot();
        con = new OracleDriver().defaultConnection();
        try (Statement st = con.createStatement())
        {
            st.execute("insert into asset (assetid, assetnum) values (1, 'A1')");
            st.execute("insert into maxattribute (maxattributeid, objectname, attributename, maxtype, attributeno)"
                + " values (1, 'ASSET', 'ASSETNUM', 'UPPER', 12), (2, 'ASSET', 'PLUSAX', 'ALN', 995)");
        }
    }

    @Test
    public void addsANotNullColumnWithItsDefaultAndRefusesARerun() throws Exception
    {
        new AddAssetFlag(con).process();
        try (Statement st = con.createStatement())
        {
            ResultSet rs = st.executeQuery("select plusaflag from asset where assetnum = 'A1'");
            rs.next();
            assertEquals(0, rs.getInt(1));
            rs = st.executeQuery("select attributeno, sameasobject, sameasattribute from maxattribute where attributename = 'PLUSAFLAG'");
            rs.next();
            assertEquals(13, rs.getInt(1));
            assertEquals("ASSET.DISABLED", rs.getString(2) + "." + rs.getString(3));
            try
            {
                // An insert that omits plusaflag must throw SQLException, which proves NOT NULL;
                // the empty catch is the passing path.
                st.execute("insert into asset (assetid, assetnum) values (2, 'A2')");
                fail("a row without PLUSAFLAG was taken");
            }
            catch (SQLException notNull)
            {
            }
        }
        try
        {
            // The second run on the same database finds the column present and must fail with a
            // message containing "native column already exists".
            new AddAssetFlag(con).process();
            fail("the rerun went on");
        }
        catch (Exception e)
        {
            assertTrue(e.getMessage(), e.getMessage().contains("native column already exists"));
        }
    }
}
