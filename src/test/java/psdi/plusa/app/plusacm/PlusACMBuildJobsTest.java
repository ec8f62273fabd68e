/*
 * Covers the rules for build positions, the nodes of a model's LCN tree. A position's LCN is its
 * parent's LCN plus a suffix whose width the model's structure sets, and edits to a suffix or LCN
 * carry down to descendants. The tests also check which fields are defaulted or read-only, and how
 * build items, indicators, quantities, per-configuration flags and revision context are validated.
 * Most tests start from modelWithPositions, saved and reread, and find positions through the
 * fixture's lookup by LCN. Edits stay unsaved unless a test saves to reread them.
 */
package psdi.plusa.app.plusacm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static psdi.plusa.app.plusacm.PlusACMFixture.*;

import java.sql.Connection;

import org.junit.BeforeClass;
import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.plusa.HostFixture;
import psdi.plusa.orapiranha.RapCall;
import psdi.server.MXServer;

public class PlusACMBuildJobsTest
{
    @BeforeClass
    public static void boot() throws Exception
    {
        HostFixture.boot();
    }

    /** A model of structure "12" with positions L01 and L02, and L020001 under L02. */
    static MboRemote modelWithPositions(String name) throws Exception
    {
        // Under structure 12 a first-level child takes a two-digit suffix and its own child four
        // more digits. So the three addChild calls make L01, then L02 and L020001.
        MboRemote model = newModel(name, "12");
        MboRemote root = model.getMboSet("PLUSACMBUILD").getMbo(0);
        addChild(model, root);
        addChild(model, addChild(model, root));
        // The model is read back after the save, so callers get it from a fresh query rather than
        // the set that added the rows.
        model.getThisMboSet().save();
        return model(name);
    }

    @Test
    public void editingASuffixRenamesThePositionAndItsDescendants() throws Exception
    {
        MboRemote model = modelWithPositions("P6");
        MboRemote second = build(model, "L02");
        // Changing L02's suffix rewrites its LCN and, through the same prefix, its child's LCN and
        // higher LCN. A new child then takes the next suffix, 0002.
        second.setValue("lcnsuffix", "05");
        assertEquals("L05", second.getString("lcn"));
        assertEquals("L050001", build(model, "L050001").getString("lcn"));
        assertEquals("L05", build(model, "L050001").getString("higherlcn"));
        assertEquals("L050002", addChild(model, second).getString("lcn"));

        MboRemote first = build(model, "L01");
        // Each refusal has its own cause: 5 is one digit where two are needed, 05 now belongs to
        // L05, L030001 has the depth of a second-level position, and K03 does not start with the
        // model's top LCN L.
        assertEquals("plusacm/invalidLCN", HostFixture.refusal(() -> first.setValue("lcnsuffix", "5")));
        assertEquals("plusacm/duplicateLCN", HostFixture.refusal(() -> first.setValue("lcnsuffix", "05")));
        assertEquals("plusacm/invalidLCNIndenture", HostFixture.refusal(() -> first.setValue("lcn", "L030001")));
        assertEquals("plusacm/invalidTopLCN", HostFixture.refusal(() -> first.setValue("lcn", "K03")));
        // A well-formed, free LCN is accepted, and the suffix is derived back from it.
        first.setValue("lcn", "L03");
        assertEquals("03", first.getString("lcnsuffix"));
    }

    @Test
    public void aPositionsRecordRules() throws Exception
    {
        MboRemote model = modelWithPositions("P8");
        MboRemote root = model.getMboSet("PLUSACMBUILD").getMbo(0);
        // A plain add already carries the defaults and the owning model. setupNewBuild then places
        // the row under root after L01 and L02, which gives L03.
        MboRemote child = model.getMboSet("PLUSACMBUILD").add();
        assertEquals("00", child.getString("alc"));
        assertEquals("S", child.getString("indicator"));
        assertEquals(model.getUniqueIDValue(), child.getLong("modelid"));
        ((PlusACMBuildSetRemote) model.getMboSet("PLUSACMBUILD")).setupNewBuild(root, child, PlusACMBuildRemote.CHILD, "12");
        assertEquals("L03", child.getString("lcn"));

        // The root position can neither be edited nor deleted. An ordinary position's delete is
        // only a mark, and undelete takes it back.
        assertEquals("access/fieldreadonly", HostFixture.refusal(() -> root.setValue("position", "X")));
        assertEquals("plusacm/cannotDeleteBaseBuild", HostFixture.refusal(() -> root.delete()));
        MboRemote second = build(model, "L02");
        second.delete();
        assertTrue(second.toBeDeleted());
        second.undelete();
        assertFalse(second.toBeDeleted());
    }

    /** Adds and saves a build item of this name to the model. */
    static MboRemote addItem(MboRemote model, String name) throws Exception
    {
        // The model's set is saved so the new item is stored before the caller looks it up.
        MboRemote item = model.getMboSet("PLUSACMBUILDITEM").add();
        item.setValue("name", name);
        model.getThisMboSet().save();
        return item;
    }

    @Test
    public void aPositionsBuildItemIsChosenFromTheItemsItsIndicatorAllows() throws Exception
    {
        MboRemote model = modelWithPositions("P9");
        MboRemote wheel = addItem(model, "Wheel");
        MboRemote first = build(model, "L01");
        // L01 holds the root item copied from L, and the lookup for it lists only Wheel.
        MboSetRemote list = first.getList("builditem");
        assertEquals(1, list.count());
        assertEquals("Wheel", list.getMbo(0).getString("name"));

        // The field class is driven the way the host's lookup drives it, so choosing Wheel sets
        // both the id and the shown name.
        new PlusAFldCMBuildBuildItem(((psdi.mbo.Mbo) first).getMboValue("builditem")).setValueFromLookup(wheel);
        assertEquals(wheel.getUniqueIDValue(), first.getLong("builditemid"));
        assertEquals("Wheel", first.getString("builditem"));
        first.setValueNull("builditem");
        assertTrue(first.isNull("builditemid"));
    }

    @Test
    public void anIndicatorMayNotConflictWithAnotherPositionOfTheSameItem() throws Exception
    {
        MboRemote model = modelWithPositions("P10");
        MboRemote first = build(model, "L01");
        // L01 holds the same item as L, L02 and L020001, so it cannot take indicator I; an
        // indicator is also required.
        assertEquals("plusacm/invalidIndicatorBuildItem", HostFixture.refusal(() -> first.setValue("indicator", "I")));
        assertEquals("system/null", HostFixture.refusal(() -> first.setValueNull("indicator")));
        // With an item of its own, Engine, L01 may take indicator I, and the reread after the save
        // shows the value was stored.
        first.setValue("builditemid", addItem(model, "Engine").getUniqueIDValue(), 2L);
        first.setValue("indicator", "I");
        model.getThisMboSet().save();
        assertEquals("I", build(model(model.getString("model")), "L01").getString("indicator"));
    }

    @Test
    public void installingAPositionRebuildsTheModelsOfItsCatalogAfterCommit() throws Exception
    {
        MboRemote part = newModel("A22", "1");
        MboSetRemote paths = HostFixture.set("PLUSACMPATH");
        // Counts the part model's length 1 paths before and after the part is installed at B22's
        // L01.
        paths.setWhere("modelid = " + part.getUniqueIDValue() + " and length = 1");
        assertEquals(0, paths.count());
        install(newModel("B22", "12"), part);
        // The reset requeries after the install's save; one path now leads through B22's L01.
        paths.reset();
        assertEquals(1, paths.count());
        MboSetRemote steps = paths.getMbo(0).getMboSet("$STEPS", "PLUSACMSTEP", "pathid = :plusacmpathid");
        assertEquals(build(model("B22"), "L01").getUniqueIDValue(), steps.getMbo(0).getLong("buildid"));
    }

    @Test
    public void quantitiesAreKeptInOrderOnNonSerializedPositions() throws Exception
    {
        MboRemote model = modelWithPositions("P11");
        MboRemote first = build(model, "L01");
        // Quantities stay read-only until the position is non-serialized. After that, max must be
        // above zero, min must not be below zero, and min must be below max, so 4 against 4 is
        // refused.
        assertEquals("access/fieldreadonly", HostFixture.refusal(() -> first.setValue("minqty", 1)));
        first.setValue("nonserialized", true);
        first.setValue("maxqty", 4);
        first.setValue("minqty", 1);
        first.setValue("position", "POSITIONCODE1");
        assertEquals("plusacm/cmBuildMaxQty", HostFixture.refusal(() -> first.setValue("maxqty", 0)));
        assertEquals("plusacm/cmBuildMinQty", HostFixture.refusal(() -> first.setValue("minqty", -1)));
        assertEquals("plusacm/cmBuildMinMaxQty", HostFixture.refusal(() -> first.setValue("minqty", 4)));
        // Going back to serialized clears maxqty.
        first.setValue("nonserialized", false);
        assertTrue(first.isNull("maxqty"));
    }

    @Test
    public void aFlagIsKeptPerConfigurationAndRevision() throws Exception
    {
        MboRemote model = modelWithPositions("P12");
        MboRemote first = build(model, "L01");
        MboRemote config = model.getMboSet("PLUSACMCONFIG").getMbo(0);
        first.setValue("mel", true);
        // The flag is read through RapCall on the record user's connection with no save in
        // between, so setValue has already stored MEL for this position and configuration.
        Connection c = MXServer.getMXServer().getDBManager().getConnection(first.getUserInfo().getConnectionKey());
        assertTrue(RapCall.getFlagValue(c, 0, first.getUniqueIDValue(), config.getUniqueIDValue(), "MEL"));
        assertFalse(RapCall.getFlagValue(c, 0, first.getUniqueIDValue(), config.getUniqueIDValue(), "MANDATORY"));
        ((PlusACMBuildRemote) first).updateFlags(config);
        // After updateFlags reloads the flags from the configuration, MEL is still set; the root
        // position's mandatory flag is read-only.
        assertTrue(first.getBoolean("mel"));
        assertEquals("access/fieldreadonly",
            HostFixture.refusal(() -> model.getMboSet("PLUSACMBUILD").getMbo(0).setValue("mandatory", true)));
    }

    @Test
    public void theRevisionContextDefaultsToTheActiveRevision() throws Exception
    {
        MboRemote model = modelWithPositions("P13");
        MboRemote first = build(model, "L01");
        // A new model has only revision 0, so the default is 0 and the list offers one entry.
        assertEquals(0, first.getInt("revisioncontext"));
        assertEquals(1, first.getList("revisioncontext").count());
    }
}
