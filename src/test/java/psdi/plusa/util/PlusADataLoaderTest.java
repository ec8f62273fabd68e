/*
 * Runs the data loader end to end in a temporary directory. It writes a connection properties file
 * and one folder per table, each folder holding column directives, default values, input column
 * names and comma-separated input data, then calls main with an empty standard input. It then
 * reads the tables back and checks the error log. The fleet directive looks up a model id by model
 * name, so fleet row F2 only finds model M2 if the reference folders load before the operational
 * ones.
 */
package psdi.plusa.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

import oracle.jdbc.driver.OracleDriver;

public class PlusADataLoaderTest
{
    /** The loader joins paths with backslashes; here those are characters of the file names. */
    private static void write(Path dir, String name, String text) throws Exception
    {
        Files.write(dir.resolve(name), text.getBytes("UTF-8"));
    }

    @Test
    public void loadsReferenceThenOperationalFoldersAndLogsAMissingTable() throws Exception
    {
        Path dir = Files.createTempDirectory("loader");
        // The database folder is given through the driver's system property before main runs, so
        // defaultConnection below reads what the loader wrote.
        System.setProperty(OracleDriver.DIR_PROPERTY, dir.resolve("db").toString());
        String root = "root";
        write(dir, root + "\\maximoCM.properties",
            "mxe.db.url=jdbc:oracle:thin:@localhost:1521:plusa\nmxe.db.user=plusa\nmxe.db.password=plusa\n");
        // NOSUCHTABLE's folder stays empty and names no real table; it must yield the single
        // error-log line while the other folders still load.
        for (String folder : new String[] {"Reference_Data/001_PLUSACMMODEL", "Reference_Data/002_NOSUCHTABLE", "Operational_Data/001_PLUSACMFLEET"})
            Files.createDirectories(dir.resolve(root + "\\" + folder));

        String model = root + "\\Reference_Data\\001_PLUSACMMODEL\\";
        write(dir, model + "ColumnDirectives.txt", "PLUSACMMODELID - select PLUSACMMODELSEQ.nextval from dual\n");
        write(dir, model + "DefaultValues.txt", "INSTALLABLE = 1\n");
        write(dir, model + "InputColumns.txt", "MODEL\nDESCRIPTION\n");
        // The assertions expect ^^ to load as a comma inside a field ("First,model") and a single
        // quote to survive as typed.
        write(dir, model + "InputData.txt", "M1,First^^model\nM2,Second's\n");

        String fleet = root + "\\Operational_Data\\001_PLUSACMFLEET\\";
        write(dir, fleet + "ColumnDirectives.txt",
            "PLUSACMFLEETID - select PLUSACMFLEETSEQ.nextval from dual\nMODELID - select max(PLUSACMMODELID) from PLUSACMMODEL where MODEL = [MODEL]\n");
        write(dir, fleet + "DefaultValues.txt", "ACTIVE = 1\n");
        write(dir, fleet + "InputColumns.txt", "NAME\nMODEL\nBUILT\n");
        // F3 leaves BUILT empty; F2's 12-hour time with pm must be stored as 23:59:59.
        write(dir, fleet + "InputData.txt", "F2,M2,12/31/2000 11:59:59 pm\nF3,M9,\n");

        InputStream in = System.in;
        // main gets an empty standard input, and the finally block puts the real one back even if
        // the load throws.
        System.setIn(new ByteArrayInputStream(new byte[0]));
        try
        {
            PlusADataLoader.main(new String[] {dir.resolve(root).toString()});
        }
        finally
        {
            System.setIn(in);
        }

        try (Connection c = new OracleDriver().defaultConnection(); Statement st = c.createStatement())
        {
            ResultSet rs = st.executeQuery("select MODEL, DESCRIPTION, INSTALLABLE from PLUSACMMODEL order by MODEL");
            assertTrue(rs.next());
            // INSTALLABLE was never an input column, so its 1 can only come from
            // DefaultValues.txt.
            assertEquals("M1 First,model 1", rs.getString(1) + " " + rs.getString(2) + " " + rs.getInt(3));
            assertTrue(rs.next());
            assertEquals("Second's", rs.getString(2));
            rs = st.executeQuery("select f.NAME, f.ACTIVE, to_char(f.BUILT, 'YYYY-MM-DD HH24:MI:SS') from PLUSACMFLEET f, PLUSACMMODEL m "
                + "where m.PLUSACMMODELID = f.MODELID and m.MODEL = 'M2'");
            assertTrue(rs.next());
            assertEquals("F2 1 2000-12-31 23:59:59", rs.getString(1) + " " + rs.getInt(2) + " " + rs.getString(3));
            // a directive that finds no model gives an empty value, and the load goes on
            rs = st.executeQuery("select NAME from PLUSACMFLEET where MODELID is null");
            assertTrue(rs.next());
            assertEquals("F3", rs.getString(1));
        }
        String log = new String(Files.readAllBytes(dir.resolve(root + "\\errorLog.txt")), "UTF-8");
        // The log is written next to the properties file and ends its line with CRLF.
        assertEquals("Table NOSUCHTABLE doesn't exist.\r\n", log);
    }
}
