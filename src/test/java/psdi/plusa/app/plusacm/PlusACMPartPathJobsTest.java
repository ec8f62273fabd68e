/*
 * Checks how a model's positions are tied to parts from other models. It covers applicability
 * rules between a position's part and the selected or higher position's part, the side rules under
 * them, a position's need for a build item, and the compiled paths from a part model up through
 * the models it is installed in. Setup combines the fixture's install, which links a part's
 * catalog to a system model's new L01 position, with raw side-rule rows. Results are read back
 * through PlusACMApplicabilityJudge, the PLUSACMAPPLE table and PlusACMPathCompiler.
 */
package psdi.plusa.app.plusacm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static psdi.plusa.app.plusacm.PlusACMFixture.*;

import java.sql.Connection;
import java.sql.PreparedStatement;

import org.junit.BeforeClass;
import org.junit.Test;

import oracle.jdbc.driver.OracleDriver;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.plusa.HostFixture;
import psdi.plusa.util.PlusACMApplicabilityJudge;
import psdi.server.MXServer;
import psdi.util.MXException;

public class PlusACMPartPathJobsTest
{
    @BeforeClass
    public static void boot() throws Exception
    {
        HostFixture.boot();
    }

    static void sql(String sql, Object... values) throws Exception
    {
        // Runs on the Oracle driver's default connection, not the host's system connection, and
        // binds the values to the 1-based parameters in order.
        Connection c = new OracleDriver().defaultConnection();
        try (PreparedStatement ps = c.prepareStatement(sql))
        {
            for (int i = 0; i < values.length; i++)
                ps.setObject(i + 1, values[i]);
            ps.executeUpdate();
        }
    }

    static long catalogOf(MboRemote model) throws Exception
    {
        return model.getMboSet("PLUSACMCONFIG").getMbo(0).getLong("catid");
    }

    static PlusACMApplicabilityJudge judge() throws Exception
    {
        return new PlusACMApplicabilityJudge(MXServer.getMXServer().getSystemUserInfo());
    }

    /** Model name of structure "12" with part installed at L01; part's catalog has side rule 90100+n, the model's 90200+n. */
    static MboRemote modelWithPart(String name, int n) throws Exception
    {
        MboRemote part = newModel(name + "P", "1");
        install(newModel(name, "12"), part);
        MboRemote model = model(name);
        // With n 1 the part's side rule is 90101, the id the first test checks; n 2 gives 90102
        // and 90202.
        sql("insert into PLUSACACATSR (PLUSACACATSRID, CATID, SREXPRESSION) values (?, ?, ?)", 90100 + n, catalogOf(part), "1-10");
        sql("insert into PLUSACACATSR (PLUSACACATSRID, CATID, SREXPRESSION) values (?, ?, ?)", 90200 + n, catalogOf(model), "1-10");
        return model(name);
    }

    @Test
    public void aPartNumberIsMadeApplicableBesideTheSelectedPositionsPart() throws Exception
    {
        MboRemote model = modelWithPart("H16", 1);
        long partCat = catalogOf(model("H16P"));
        // Root L is fetched and made the model's selected position before its own and the child's
        // catalog links are read.
        MboRemote root = build(model, "L");
        ((PlusACMModelRemote) model).setCMBuild(root);
        MboRemote rootXCat = root.getMboSet("PLUSACMXCAT").moveFirst();
        MboRemote child = build(model, "L01");
        MboRemote xcat = child.getMboSet("PLUSACMXCAT").getMbo(0);
        assertFalse(xcat.getBoolean("rulepositive"));
        MboRemote side = xcat.getMboSet("PLUSACACATSR").getMbo(0);
        // A side rule stays read-only until the rule on its link is positive.
        assertEquals("access/fieldreadonly", HostFixture.refusal(() -> side.setValue("rulepositive", true)));

        xcat.setValue("rulepositive", true);
        // With the link positive, H2 holds for the child's part against the root and the root's
        // catalog.
        assertTrue(judge().CheckH2(0, child.getUniqueIDValue(), partCat, root.getUniqueIDValue(), rootXCat.getLong("catid")));
        side.setValue("rulepositive", true);
        // Turning the side rule positive makes H3 hold for side rule 90101.
        assertTrue(judge().CheckH3(0, child.getUniqueIDValue(), partCat, 90101, root.getUniqueIDValue(), rootXCat.getLong("catid")));
        // Turning the link negative clears its side rule, so H3 no longer holds and the side rule
        // is read-only again. The selected root's own link cannot be made positive.
        xcat.setValue("rulepositive", false);
        assertFalse(side.getBoolean("rulepositive"));
        assertFalse(judge().CheckH3(0, child.getUniqueIDValue(), partCat, 90101, root.getUniqueIDValue(), rootXCat.getLong("catid")));
        assertEquals("access/fieldreadonly", HostFixture.refusal(() -> side.setValue("rulepositive", true)));
        assertEquals("access/fieldreadonly", HostFixture.refusal(() -> rootXCat.setValue("rulepositive", true)));
    }

    @Test
    public void aHigherPartIsMadeApplicableToThePositionsPart() throws Exception
    {
        MboRemote model = modelWithPart("H16B", 2);
        MboRemote child = build(model, "L01");
        // The child's first catalog link is made current before its higher-part rows are read,
        // here and again at the reread.
        child.getMboSet("PLUSACMXCAT").moveFirst();
        MboRemote higher = child.getMboSet("PLUSAVHIGHERPART").getMbo(0);
        // The single higher part is the root position L.
        assertEquals(build(model, "L").getUniqueIDValue(), higher.getLong("plusacmbuildid"));
        assertEquals(null, child.getMboSet("PLUSAVHIGHERPART").getMbo(1));
        assertFalse(higher.getBoolean("rulepositive"));
        // reading the row stores no rule
        MboSetRemote rules = HostFixture.set("PLUSACMAPPLE");
        // No H2 row with ry1 equal to the child exists before the flag is set.
        rules.setWhere("appletype = 'H2' and ry1 = " + child.getUniqueIDValue());
        assertNull(rules.getMbo(0));
        higher.setValue("rulepositive", true);
        // The flag is read back through a freshly queried model with no save, so setValue has
        // already stored it.
        MboRemote again = build(model("H16B"), "L01");
        again.getMboSet("PLUSACMXCAT").moveFirst();
        assertTrue(again.getMboSet("PLUSAVHIGHERPART").getMbo(0).getBoolean("rulepositive"));
        MboRemote side = higher.getMboSet("PLUSACACATSR").getMbo(0);
        side.setValue("rulepositive", true);
        // Clearing the higher-part rule clears and locks its side rule, just as for the position's
        // own link.
        higher.setValue("rulepositive", false);
        assertFalse(side.getBoolean("rulepositive"));
        assertEquals("access/fieldreadonly", HostFixture.refusal(() -> side.setValue("rulepositive", true)));
    }

    @Test
    public void aPositionIsNotSavedWithoutABuildItem() throws Exception
    {
        MboRemote model = newModel("N8", "1");
        // setupNewBuild places the position but, unlike the fixture's addChild, gives it no build
        // item.
        MboRemote build = model.getMboSet("PLUSACMBUILD").add();
        ((PlusACMBuildSetRemote) model.getMboSet("PLUSACMBUILD")).setupNewBuild(build(model, "L"), build, PlusACMBuildRemote.CHILD, "1");
        try
        {
            model.getThisMboSet().save();
        }
        catch (MXException e)
        {
            // The save must fail with the host's null-field message naming BUILDITEM; a save that
            // succeeds falls through to the AssertionError.
            assertEquals("system/null", e.getErrorGroup() + "/" + e.getErrorKey());
            assertEquals("BUILDITEM", e.getParameters()[0]);
            return;
        }
        throw new AssertionError("saved without a build item");
    }

    /** The model's paths as "id:length:active" in id order, after a rebuild of its paths. */
    static String rebuiltPaths(String name) throws Exception
    {
        MboRemote model = model(name);
        // The rebuild runs before the save, and the listing is ordered by id with a space after
        // each entry. So two calls give equal strings only when the same rows come back with the
        // same lengths and flags.
        PlusACMPathCompiler.rebuildModel(model);
        model.getThisMboSet().save();
        MboSetRemote paths = HostFixture.set("PLUSACMPATH");
        paths.setWhere("modelid = " + model.getUniqueIDValue());
        paths.setOrderBy("plusacmpathid");
        StringBuilder b = new StringBuilder();
        for (MboRemote p = paths.moveFirst(); p != null; p = paths.moveNext())
            b.append(p.getUniqueIDValue()).append(':').append(p.getInt("length")).append(':').append(p.getBoolean("active")).append(' ');
        return b.toString();
    }

    @Test
    public void pathsThroughTwoModelsAreCompiledOnceAndPrinted() throws Exception
    {
        MboRemote a = newModel("A21", "1");
        // A21 sits in B21, B21 in C21 and C21 in D21, each at L01.
        install(newModel("B21", "12"), a);
        install(newModel("C21", "12"), model("B21"));
        install(newModel("D21", "12"), model("C21"));
        String first = rebuiltPaths("A21");
        assertEquals(first, rebuiltPaths("A21"));
        // Split drops the trailing empty entry, so this counts four paths, none of them inactive.
        assertEquals(4, first.split(" ").length);
        assertFalse(first.contains("false"));

        MboSetRemote paths = HostFixture.set("PLUSACMPATH");
        paths.setWhere("modelid = " + a.getUniqueIDValue() + " and length = 2");
        // userPath prints the steps from the model directly above A21 upward, joined by ->.
        assertEquals("B21:L01:00->C21:L01:00",
            PlusACMPathCompiler.userPath(paths.getMbo(0).getUniqueIDValue(), MXServer.getMXServer().getSystemUserInfo()));
        paths.setWhere("modelid = " + a.getUniqueIDValue() + " and length = 3");
        // The reset makes the set run again with the new length 3 clause.
        paths.reset();
        assertEquals("B21:L01:00->C21:L01:00->D21:L01:00",
            PlusACMPathCompiler.userPath(paths.getMbo(0).getUniqueIDValue(), MXServer.getMXServer().getSystemUserInfo()));
    }
}
