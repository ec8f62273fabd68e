/*
 * Tests the compiled paths of a configuration model and the cross-row formula object. Part of the
 * data is seeded with raw JDBC inserts so that rows can be placed directly rather than built
 * through MBOs. The first test links model M2's build into model M1's catalogue, rebuilds M1's
 * paths with PlusACMPathCompiler, and reads the result back through PLUSACMPATH and its steps. The
 * second test shows that the formula delete rule still sees a positive rule written straight to
 * the table.
 */
package psdi.plusa.app.plusacm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;

import org.junit.BeforeClass;
import org.junit.Test;

import oracle.jdbc.driver.OracleDriver;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.plusa.HostFixture;
import psdi.server.MXServer;

public class PlusACMStepXFormulaTest
{
    @BeforeClass
    public static void boot() throws Exception
    {
        HostFixture.boot();
    }

    /**
     * Binds each value by position, with JDBC parameters counting from 1, and runs one insert on
     * the driver's default connection, outside any MBO validation.
     */
    private static void insert(String sql, Object... values) throws Exception
    {
        Connection c = new OracleDriver().defaultConnection();
        try (PreparedStatement ps = c.prepareStatement(sql))
        {
            for (int i = 0; i < values.length; i++)
                ps.setObject(i + 1, values[i]);
            ps.executeUpdate();
        }
    }

    private static MboRemote model(String name) throws Exception
    {
        MboSetRemote models = HostFixture.set("PLUSACMMODEL");
        models.setWhere("model = '" + name + "'");
        return models.getMbo(0);
    }

    @Test
    public void theCompiledPathOfAModelIsReadThroughItsSteps() throws Exception
    {
        MboSetRemote models = HostFixture.set("PLUSACMMODEL");
        models.add().setValue("model", "M1");
        models.add().setValue("model", "M2");
        models.save();
        MboRemote m2 = model("M2");
        // M2's first build item is linked to M1's catalogue in PLUSACMXCAT and placed as build row
        // 90002 of M2. This gives M1 a path of length 1 through that build.
        long item = m2.getMboSet("PLUSACMBUILDITEM").getMbo(0).getLong("plusacmbuilditemid");
        insert("insert into PLUSACMXCAT (PLUSACMXCATID, BUILDITEMID, CATID) values (?, ?, ?)",
            90001, item, model("M1").getMboSet("PLUSACMCONFIG").getMbo(0).getLong("catid"));
        insert("insert into PLUSACMBUILD (PLUSACMBUILDID, MODELID, LCN, ALC, INDICATOR, INDENTURE, BUILDITEMID) values (?, ?, ?, ?, ?, ?, ?)",
            90002, m2.getLong("plusacmmodelid"), "L0001", "00", "I", 2, item);

        MboRemote m1 = model("M1");
        // The rebuild has to come after both inserts, since it works from those stored rows. The
        // save then stores the compiled paths before they are queried.
        PlusACMPathCompiler.rebuildModel(m1);
        m1.getThisMboSet().save();

        MboSetRemote paths = HostFixture.set("PLUSACMPATH");
        paths.setWhere("modelid = " + m1.getLong("plusacmmodelid") + " and length = 1");
        MboRemote path = paths.getMbo(0);
        // An ad hoc relationship binds :plusacmpathid from the path row to fetch that path's
        // steps.
        MboRemote step = path.getMboSet("$PLUSACMSTEP", "PLUSACMSTEP", "pathid = :plusacmpathid").getMbo(0);
        assertTrue(step instanceof PlusACMStep);
        assertEquals(1, step.getInt("step"));
        // The step lists the build ID in angle brackets. userPath renders the same build as model,
        // LCN and ALC: M2, L0001 and 00 give M2:L0001:00.
        assertEquals("<90002>", step.getString("pathsteps"));
        assertEquals("M2:L0001:00", PlusACMPathCompiler.userPath(path.getLong("plusacmpathid"), MXServer.getMXServer().getSystemUserInfo()));
    }

    @Test
    public void aFormulaReadAsACrossRowKeepsTheFormulaDeleteRule() throws Exception
    {
        MboSetRemote formulas = HostFixture.set("PLUSACMXFORMULA");
        MboRemote formula = formulas.add();
        formula.setValue("name", "F1");
        MboRemote other = formulas.add();
        assertEquals("system/duplicatekey", HostFixture.refusal(() -> other.setValue("name", "f1")));
        other.setValue("name", "F2");
        formulas.save();
        // The positive rule exists only in the table, never as an MBO in this test, yet the delete
        // below is still refused.
        insert("insert into PLUSACMAPPLE (PLUSACMAPPLEID, APPLETYPE, RY3, RULEPOSITIVE) values (?, ?, ?, ?)",
            90003, "C5", formula.getLong("plusacmformulaid"), 1);

        MboSetRemote saved = HostFixture.set("PLUSACMXFORMULA");
        saved.setWhere("name = 'F1'");
        MboRemote read = saved.getMbo(0);
        assertTrue(read instanceof PlusACMXFormula);
        assertEquals("plusacm/deleteFormulaRulePositive", HostFixture.refusal(() -> read.delete()));
    }
}
