/*
 * Tests where a technical record applies. boot() seeds catalog row 7 and a model M8 with variation
 * V1 and a wheel at position L. It also seeds a top asset with two wheels under it, serials S050
 * and S200, with on/off history, and one saved TR AD-1 that all tests share. applicability() adds
 * the TR's category, model, build and build item rows only when none exist, so tests may call it
 * in any order. Tests check range normalization, duplicate refusals, autoCreate, duplicate copies,
 * event field locking and the serial and build checks that decide whether the TR applies to an
 * asset.
 */
package psdi.plusa.app.plusatr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Statement;

import org.junit.BeforeClass;
import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.plusa.HostFixture;
import psdi.plusa.app.plusacm.PlusACMFixture;
import psdi.server.MXServer;

public class PlusATRApplicabilityTest
{
    /**
     * Shared by the tests: the TR made in boot() and the ids of the model, the wheel's build, the
     * configuration and the wheel's build item.
     */
    static MboRemote tr;
    static long modelID, buildID, configID, itemID;

    @BeforeClass
    public static void boot() throws Exception
    {
        HostFixture.boot();
        // model M8, configuration V1, with a wheel (catalogue item 7) at position L
        HostFixture.sql("insert into plusacacat (plusacacatid, item, part) values (7, 'A100 [B]', 'A100')");
        MboRemote model = PlusACMFixture.newModel("M8", "1");
        modelID = model.getUniqueIDValue();
        configID = PlusACMFixture.variation(model, "V1").getUniqueIDValue();
        // The wheel is catalog item 7 placed under the build at L.
        MboRemote wheel = PlusACMFixture.addPart(model, PlusACMFixture.build(model, "L"), "Wheel", 7);
        wheel.setValue("position", "L");
        model.getThisMboSet().save();
        // Read after the save: buildID is the wheel's own id and itemID its build item.
        buildID = wheel.getUniqueIDValue();
        itemID = wheel.getLong("builditemid");
        try (Statement st = MXServer.getMXServer().getSystemConnection().createStatement())
        {
            st.executeUpdate("insert into masterpm (masterpmid, masterpmnum) values (10, 'MPM-10')");
            // TOP, serial T05, is its own top asset.
            st.executeUpdate("insert into asset (assetid, assetuid, assetnum, siteid, serialnum, plusacatid, plusatopassetid) values (1, 1, 'TOP', 'S1', 'T05', 0, 1)");
            // Two wheels of catalog 7 under TOP: W1 with serial S050 and an as-of date, and W2
            // with serial S200.
            st.executeUpdate("insert into asset (assetid, assetuid, assetnum, siteid, parent, serialnum, plusacatid, plusatopassetid, plusaasofdate) values (2, 2, 'W1', 'S1', 'TOP', 'S050', 7, 1, DATE '2024-01-01')");
            st.executeUpdate("insert into asset (assetid, assetuid, assetnum, siteid, parent, serialnum, plusacatid, plusatopassetid) values (3, 3, 'W2', 'S1', 'TOP', 'S200', 7, 1)");
            // W1 is installed in TOP at the wheel's build in M8 V1; TOP has an on/off row with no
            // parent or model.
            st.executeUpdate("insert into plusasaonoff (plusasaonoffid, assetid, parentassetid, modelid, buildid, configid, ontime) values (1, 2, 1, "
                + modelID + ", " + buildID + ", " + configID + ", DATE '2020-01-01'), (2, 1, null, null, null, null, DATE '2020-01-01')");
        }
        MboSetRemote trs = HostFixture.set("PLUSATR");
        tr = trs.add();
        tr.setValue("publication", "AD-1");
        tr.setValue("type", "AD");
        trs.save();
    }

    /** The TR's category, model, build and build item rows, made once for the class. */
    static synchronized void applicability() throws Exception
    {
        // Returns at once when category rows exist, so the rows are made once however many tests
        // call it; synchronized stops two callers from both adding them.
        if (!tr.getMboSet("PLUSATRCAT").isEmpty())
            return;
        MboSetRemote cats = tr.getMboSet("PLUSATRCAT");
        MboRemote cat = cats.add();
        cat.setValue("catid", 7L);
        cat.setValue("item", "A100 [B]");
        // Given in reverse on purpose; the test below reads it back as S001..S100.
        cat.setValue("srexpression", "S100..S001");
        MboRemote model = tr.getMboSet("PLUSATRMODEL").add();
        model.setValue("modelid", modelID);
        model.setValue("model", "M8");
        model.setValue("srexpression", "T01..T09");
        MboRemote build = tr.getMboSet("PLUSATRBUILD").add();
        // Build fields are set from name/value pairs, with the numeric ids passed as strings.
        for (String[] v : new String[][] {{"buildid", "" + buildID}, {"configid", "" + configID}, {"catid", "7"}, {"model", "M8"}, {"variation", "V1"},
            {"name", "Wheel"}, {"position", "L"}, {"item", "A100 [B]"}})
            build.setValue(v[0], v[1]);
        MboSetRemote items = tr.getMboSet("PLUSATRBUILDITEM");
        MboRemote item = items.add();
        item.setValue("builditemid", itemID);
        item.setValue("name", "Wheel");
        // One save of the TR's set writes all four child sets.
        tr.getThisMboSet().save();
    }

    @Test
    public void aTrAppliesToCategoriesModelsBuildsAndBuildItemsOnce() throws Exception
    {
        applicability();
        assertEquals("S001..S100", tr.getMboSet("PLUSATRCAT").getMbo(0).getString("srexpression"));
        MboSetRemote savedItems = HostFixture.set("PLUSATRBUILDITEM");
        savedItems.setWhere("trid = " + tr.getLong("plusatrid"));
        // The saved build item shows model M8, which was never set on it, so the value is derived.
        assertEquals("M8", savedItems.getMbo(0).getString("model"));
        MboSetRemote savedBuilds = HostFixture.set("PLUSATRBUILD");
        savedBuilds.setWhere("trid = " + tr.getLong("plusatrid"));
        assertEquals("Wheel", savedBuilds.getMbo(0).getString("name"));
        MboSetRemote items = tr.getMboSet("PLUSATRBUILDITEM");
        MboRemote twice = items.add();
        twice.setValue("builditemid", itemID);
        // A second build item with the same builditemid is refused when its name is set, and then
        // discarded.
        assertEquals("plusatr/duplicateBuildItem", HostFixture.refusal(() -> twice.setValue("name", "Wheel")));
        twice.delete();

        MboSetRemote cats = tr.getMboSet("PLUSATRCAT");
        MboRemote sameCat = cats.add();
        sameCat.setValue("catid", 7L);
        sameCat.setValue("item", "A100 [B]");
        sameCat.setValue("srexpression", "S001..S100");
        // A category row equal, once normalized, to the saved one is refused at save as a
        // duplicate key, then removed.
        assertEquals("system/duplicatekey", HostFixture.refusal(tr.getThisMboSet()::save));
        sameCat.delete();
        PlusATRBuildSetRemote builds = (PlusATRBuildSetRemote) tr.getMboSet("PLUSATRBUILD");
        // autoCreate is refused with savecontinue before the pending changes are saved, and with
        // noRecordsFound after the save.
        assertEquals("inventory/savecontinue", HostFixture.refusal(builds::autoCreate));
        tr.getThisMboSet().save();
        assertEquals("plusatr/noRecordsFound", HostFixture.refusal(builds::autoCreate));

        // a duplicate's build and build-item rows show the configuration's values before the copy is saved
        MboSetRemote trs = HostFixture.set("PLUSATR");
        trs.setWhere("plusatrid = " + tr.getLong("plusatrid"));
        MboRemote copy = trs.getMbo(0).duplicate();
        MboRemote build = copy.getMboSet("PLUSATRBUILD").getMbo(0);
        MboRemote item = copy.getMboSet("PLUSATRBUILDITEM").getMbo(0);
        assertEquals("M8 V1 Wheel L A100 [B] M8 Wheel", String.join(" ", build.getString("model"), build.getString("variation"), build.getString("name"),
            build.getString("position"), build.getString("item"), item.getString("model"), item.getString("name")));
    }

    @Test
    public void anEventDueByDateOrCountCannotBeDueAtAMasterPmAndATwinEventIsRefused() throws Exception
    {
        MboSetRemote trs = HostFixture.set("PLUSATR");
        // A new, unsaved TR AD-2 whose event first has a comply-by date, which makes pmnum
        // read-only.
        MboRemote other = trs.add();
        other.setValue("publication", "AD-2");
        other.setValue("type", "AD");
        MboSetRemote events = other.getMboSet("PLUSATREVENT");
        MboRemote event = events.add();
        event.setValue("effectivedate", "2024-01-01");
        event.setValue("complybydate", "2024-01-31");
        assertEquals("access/fieldreadonly", HostFixture.refusal(() -> event.setValue("pmnum", "MPM-10")));
        event.setValueNull("complybydate");
        event.setValue("dueatmasterpmid", 10L);
        event.setValue("pmnum", "MPM-10");
        // With the date cleared and a due-at master PM set, pmnum is accepted, complybydate stays
        // null and count becomes read-only.
        assertTrue(event.isNull("complybydate"));
        assertEquals("access/fieldreadonly", HostFixture.refusal(() -> event.setValue("count", 5)));
        MboRemote twin = events.add();
        twin.setValue("effectivedate", "2024-01-01");
        twin.setValue("dueatmasterpmid", 10L);
        twin.setValue("pmnum", "MPM-10");
        // A second event with the same effective date and master PM fails the TR set's save as
        // duplicateTREvent.
        assertEquals("plusatr/duplicateTREvent", HostFixture.refusal(trs::save));
    }

    @Test
    public void aTrAppliesToAnAssetInsideItsRangesWithAMatchingBuild() throws Exception
    {
        applicability();
        PlusATRRemote applies = (PlusATRRemote) tr;
        MboSetRemote assets = HostFixture.set("ASSET");
        assets.setWhere("assetid = 2");
        // W1's serial S050 lies in S001..S100, its top asset's T05 lies in T01..T09, and it sits
        // at the TR's build, so the TR applies.
        assertTrue(applies.assetValid(assets.getMbo(0)));
        assets = HostFixture.set("ASSET");
        assets.setWhere("assetid = 3");
        // W2's serial S200 lies outside S001..S100, so the TR does not apply.
        assertFalse(applies.assetValid(assets.getMbo(0)));
        // T10 lies past the model range's end T09.
        assertFalse(applies.modelSerialIsValid(modelID, "T10"));
        // With 999 as the middle argument no build row of the TR matches.
        assertFalse(applies.buildExists(buildID, 999L, 7L));
        // An empty expression accepts any serial.
        assertTrue(applies.serialIsValid("", "ANY"));
        // a serial that a later range covers is dropped when parsed; the range still answers
        assertTrue(applies.serialIsValid("S050,S001..S100", "S050"));
        // digit runs longer than an int are compared too
        assertTrue(applies.serialIsValid("S10000000000..S99999999999", "S12345678901"));
        // a range open at one end covers that side only
        assertTrue(applies.serialIsValid("*Lo*..S050", "S010"));
        // With the low end open, S090 lies above S050 and is out.
        assertFalse(applies.serialIsValid("*Lo*..S050", "S090"));
        assertTrue(applies.serialIsValid("S050..*Hi*", "S090"));
    }
}
