/*
 * Runs the RapTest console program twice with System.out captured. Against an empty database it
 * must connect and report that no PLUSASAOnOff data was found. Against a database seeded with
 * RapTestData it must print exactly the expected results. SeededDatabase.open sets up a fresh
 * database before each run.
 */
package psdi.plusa.orapiranha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class RapTestProgramTest
{
    /**
     * The original stream is restored in finally, so an exception from main does not leave later
     * output captured.
     */
    private static String run()
    {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try
        {
            RapTest.main(new String[0]);
        }
        finally
        {
            System.setOut(out);
        }
        return buf.toString();
    }

    @Test
    public void runsOnAnEmptyDatabaseThenJudgesTheSeededRows() throws Exception
    {
        SeededDatabase.open(false);
        String empty = run();
        assertTrue(empty, empty.startsWith("Connected to Oracle"));
        assertTrue(empty, empty.contains("SABuildNode: PLUSASAOnOff not found"));

        SeededDatabase.open(true);
        // Carriage returns are removed so the exact comparison holds whatever line separator the
        // program prints.
        String seeded = run().replace("\r", "");
        assertEquals("Connected to Oracle\n"
            + "Is CCC in range AA..ZZ, AAA..DDD = true\n"
            + "Asset 3000 has a valid part = true\n"
            + "Asset 3003 is valid for install = true\n"
            + "MEL flag for BuildID 3000 = false\n"
            + "Tests Completed.\n"
            + "--- end of RapTest ---\n", seeded);
    }
}
