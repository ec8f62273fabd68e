/*
 * Runs the orapiranha calculations over a JDBC connection that SeededDatabase.open seeds. Covered
 * are serial range parsing, validity, position and event judgements, configuration flags by
 * revision, meter life and anchors, and build structure look-ups. The tests also cover attributes,
 * active time, fleet membership and path compilation. The connection and one Rap are opened once
 * for the class and shared. Several tests change rows through rap.update, and some delete their
 * inserts again so later checks see the seeded rows.
 */
package psdi.plusa.orapiranha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static psdi.plusa.orapiranha.SeededDatabase.date;

import java.sql.Connection;

import org.junit.BeforeClass;
import org.junit.Test;

/** The judgements and calculations of orapiranha on the rows RapTestData seeds. */
public class OrapiranhaJobsTest
{
    /**
     * Shared by every test; rap runs raw SQL on the same connection the RapCall methods use.
     */
    private static Connection conn;
    private static Rap rap;

    @BeforeClass
    public static void seed() throws Exception
    {
        conn = SeededDatabase.open(true);
        rap = new Rap(conn);
    }

    @Test
    public void serialRanges()
    {
        // A comma-separated list may mix a range and a single serial, with a space after the
        // comma.
        CMSRExp exp = new CMSRExp("AB10..AB20, XY5");
        assertTrue(exp.inRange("AB12"));
        assertTrue(exp.inRange("XY5"));
        assertFalse(exp.inRange("AB25"));
        assertFalse("another letter/digit pattern is out of range", exp.inRange("AB-12"));
        assertTrue("a digit run longer than an int compares too", new CMSRExp("AB1..AB99999999999").inRange("AB5"));
        assertTrue("a range open at one end covers that side", new CMSRExp("*Lo*..AB20").inRange("AB5"));
        assertFalse(new CMSRExp("*Lo*..AB20").inRange("AB25"));
        assertTrue(new CMSRExp("AB10..*Hi*").inRange("AB25"));
    }

    @Test
    public void validPartPositionAndEventJudgements() throws Exception
    {
        // On the seeded rows asset 3001 is valid, 3002 is valid to install under 3003, and the
        // event check is positive.
        assertTrue(RapCall.isValid(conn, 3001, null, true).isPositive());
        assertTrue(RapCall.isValidForInstall(conn, 3002, 3003, null).isPositive());
        assertTrue(RapCall.checkEvent(conn, 1, 0, 3000, 3000, "SN3000", 3000, 3000, 1, true).isPositive());

        // An X1 applicability row with rulepositive 0 on ry1 3001 turns the position check
        // negative.
        rap.update("insert into PLUSACMAPPLE (PLUSACMAPPLEID, APPLETYPE, REVISION, PRIMARY, RULEPOSITIVE, RY1) values (1, 'X1', 0, 1, 0, 3001)");
        CMJudgement j = RapCall.checkPosition(conn, 1, 0, 3000, 3000, "SN3000", 3001);
        // Deleted before asserting, so a failing assertion doesn't leave the row behind for other
        // tests.
        rap.update("delete from PLUSACMAPPLE");
        assertFalse(j.isPositive());
        assertEquals("This Position is not valid for the Model's Path", j.getMessages().get(0));

        try
        {
            // Asset 9999 has no on/off history, so the call throws RapException instead of
            // returning a judgement.
            RapCall.isValid(conn, 9999, null, true);
            fail("an asset with no on/off history is refused");
        }
        catch (RapException e)
        {
            assertEquals("SABuildNode: PLUSASAOnOff not found", e.toString());
        }
    }

    @Test
    public void configurationFlag() throws Exception
    {
        assertFalse(RapCall.getFlagValue(conn, 5, 3000, 3000, "MEL"));
        // A MEL flag of 1 at revision 3 for configuration 3000, linked through FOREIGNENTITY and
        // FOREIGNKEY.
        rap.update("insert into PLUSACMFLAG (PLUSACMFLAGID, FLAG, FLAGTYPE, BUILDID, REVISION, FOREIGNENTITY, FOREIGNKEY) values (1, 1, 'MEL', 3000, 3, 'PLUSACMCONFIG', '3000')");
        assertTrue(RapCall.getFlagValue(conn, 5, 3000, 3000, "MEL"));
        assertFalse("a later revision's flag does not count", RapCall.getFlagValue(conn, 2, 3000, 3000, "MEL"));
        // A flag of 0 at revision 4 now lies closer to revision 5 than the one at 3, so it
        // decides.
        rap.update("insert into PLUSACMFLAG (PLUSACMFLAGID, FLAG, FLAGTYPE, BUILDID, REVISION, FOREIGNENTITY, FOREIGNKEY) values (2, 0, 'MEL', 3000, 4, 'PLUSACMCONFIG', '3000')");
        assertFalse("the highest revision at or below the one asked for counts", RapCall.getFlagValue(conn, 5, 3000, 3000, "MEL"));
    }

    @Test
    public void lifeOfAnAssetsMeter() throws Exception
    {
        // anchor 10 plus the airframe's deltas up to 1992
        assertEquals(486.0, RapCall.calcLife(conn, 3000, "FH", date(1993, 1, 1), "BEDFORD"), 1e-9);
        // the CPU's own anchor and reading plus what it inherited installed under the airframe
        assertEquals(488.0, RapCall.calcLife(conn, 3001, "FH", date(1993, 1, 1), "BEDFORD"), 1e-9);
        assertEquals(478.0, SAAsset.ts(rap, 3001, "FH", "inst", date(1993, 1, 1), "BEDFORD"), 1e-9);

        rap.update("insert into METERREADING (METERREADINGID, ASSETID, ASSETNUM, METERNAME, READINGTYPE, READING, READINGDATE, SITEID) "
            + "values (5000, 3002, '3002', 'FH', 'ACTUAL', 600, to_date('1994-01-01', 'YYYY-MM-DD'), 'BEDFORD')");
        // the reading less the battery's life of 486 then
        assertEquals(114.0, LFCalculateLife.calcDelta(conn, 5000, "BEDFORD"), 1e-9);
        // The reading is removed so later life checks see the seeded readings only.
        rap.update("delete from METERREADING where METERREADINGID = 5000");

        // Dropping the anchor stores the current life 486 as the new anchor and keeps the old
        // anchor 10 in history, so the life itself is unchanged.
        new LFAnchor(rap).drop(3000, date(1993, 1, 1), "BEDFORD");
        assertEquals(486.0, rap.queryDouble("select PLUSAANCHORCOUNT from ASSETMETER where ASSETMETERID = 3000"), 1e-9);
        assertEquals(10.0, rap.queryDouble("select ANCHORCOUNT from PLUSALFANCHHIST where ASSETMETERID = 3000"), 1e-9);
        assertEquals(486.0, RapCall.calcLife(conn, 3000, "FH", date(1993, 1, 1), "BEDFORD"), 1e-9);
        // the CPU installed under the airframe keeps its life as its anchor
        assertEquals(488.0, rap.queryDouble("select PLUSAANCHORCOUNT from ASSETMETER where ASSETMETERID = 3001"), 1e-9);
        assertEquals(488.0, RapCall.calcLife(conn, 3001, "FH", date(1993, 1, 1), "BEDFORD"), 1e-9);
    }

    @Test
    public void buildStructureLookUps() throws Exception
    {
        // A second Rap on the same connection serves the look-ups.
        Rap r = new Rap(conn);
        assertEquals(3000, SAAsset.modelID(r, 3001, date(1993, 1, 1)));
        assertEquals(3000, SAAsset.configID(r, 3001, date(1993, 1, 1)));
        assertEquals("TOMAHAWK", SAAsset.model(r, 3001, date(1993, 1, 1)));
        // modelVar joins the model and variation names with a $.
        assertEquals("TOMAHAWK$TOMAHAWK", SAAsset.modelVar(r, 3001, date(1993, 1, 1)));
        assertEquals("TOMAHAWK", CMModel.model(conn, 3000));
        // splitUIN picks the dash-separated field named section, here the second of four.
        assertEquals("BBBB", CMModel.splitUIN("AAAAAA-BBBB-CC-DDD", "section"));

        // The airframe's disposition differs between the two dates.
        assertEquals("UNSERVICEABLE", SAAttr.calcAttr(conn, 3000, "DISPOSITION", date(1990, 2, 20)));
        assertEquals("SERVICEABLE", SAAttr.calcAttr(conn, 3000, "DISPOSITION", date(1990, 4, 1)));
        // an attribute with no value anywhere and no default has none
        rap.update("insert into PLUSACMATTR (PLUSACMATTRID, NAME, OVERWRITESUBS) values (3999, 'NOVALUE', 0)");
        assertNull(SAAttr.calcAttr(conn, 3001, "NOVALUE", date(1990, 4, 1)));
        // with OVERWRITESUBS 0 the top-level airframe's own value stands too (so does SAActive below)
        rap.update("update PLUSACMATTR set OVERWRITESUBS = 0 where PLUSACMATTRID = 3000");
        assertEquals("UNSERVICEABLE", SAAttr.calcAttr(conn, 3000, "DISPOSITION", date(1990, 2, 20)));
        // Jan 1 to Feb 10 and Mar 10 to Apr 1 are serviceable: 62 days
        assertEquals(62L * 24 * 3600 * 1000, SAActive.calcActive(conn, 3000, date(1990, 1, 1), date(1990, 4, 1)));
        // Extrapolating past the last reading gives more than the current life 486.
        assertTrue(LFCalculateLifeExt.calcLifeExt(conn, 3000, "FH", date(1993, 1, 1), false, 0, "BEDFORD") > 486.0);
        // as of the last reading nothing is extrapolated: the current life
        assertEquals(RapCall.calcLife(conn, 3000, "FH", date(1992, 1, 6), "BEDFORD"),
            LFCalculateLifeExt.calcLifeExt(conn, 3000, "FH", date(1992, 1, 6), false, 0, "BEDFORD"), 1e-9);
    }

    @Test
    public void fleetsAndBatchProcessing() throws Exception
    {
        // Fleet F1 is active for model 3000 with configuration 0, and asset 3000 is made OPERATING
        // in model 3000, which puts it in the fleet.
        rap.update("insert into PLUSACMFLEET (PLUSACMFLEETID, NAME, ACTIVE, MODELID, CONFIGID) values (1, 'F1', 1, 3000, 0)");
        rap.update("update ASSET set STATUS = 'OPERATING', PLUSAMODELID = 3000 where ASSETID = 3000");
        assertTrue(SAFleet.inFleet(conn, 3000, 1));

        SAProc.proc(conn);
        // The batch run writes one open revision-1 row for asset 3000 and sets BUILT on the fleet.
        assertEquals(1, rap.queryInt("select count(*) from PLUSASAFLEET where ASSETID = 3000 and FLEETID = 1 and REVISION = 1 and REMOVED is null"));
        assertTrue(rap.query("select BUILT from PLUSACMFLEET where PLUSACMFLEETID = 1") != null);

        // an operating asset of the model without a category row is left out, and the build goes on
        rap.update("update ASSET set PLUSAREG = 'R3000' where ASSETID = 3000");
        // Asset 3990 is operating in model 3000 with a registration but has no category row.
        rap.update("insert into ASSET (ASSETID, ASSETUID, ASSETNUM, STATUS, PLUSAREG, PLUSAMODELID) values (3990, 3990, '3990', 'OPERATING', 'R3990', 3000)");
        SAFleet.buildFleet(conn, 1);
        assertEquals(1, rap.queryInt("select count(*) from PLUSASAFLEET where FLEETID = 1 and REMOVED is null"));
        // Removed so the fleet change below sees only asset 3000.
        rap.update("delete from ASSET where ASSETID = 3990");

        // the fleet now asks for another model: a rebuild closes the asset's open row
        rap.update("update PLUSACMFLEET set MODELID = 3001 where PLUSACMFLEETID = 1");
        SAFleet.buildFleet(conn, 1);
        assertEquals(0, rap.queryInt("select count(*) from PLUSASAFLEET where ASSETID = 3000 and FLEETID = 1 and REMOVED is null"));
    }

    @Test
    public void installPaths() throws Exception
    {
        // The constructor compiles the paths as it runs; it must leave one active zero-length path
        // for model 3000.
        new CMPathCompiler(rap);
        assertEquals(1, rap.queryInt("select count(*) from PLUSACMPATH where MODELID = 3000 and LENGTH = 0 and ACTIVE = 1"));
    }
}
