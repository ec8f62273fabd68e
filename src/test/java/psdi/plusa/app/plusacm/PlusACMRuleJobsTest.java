/*
 * Checks the rules of configuration-management revisions, formulas and applicability rules. Each
 * test drives MBO sets through HostFixture and compares the message keys that HostFixture.refusal
 * returns for each rejected setValue or delete. Tests add rows, save, then reload or edit them, so
 * a rule is checked on both new and stored rows. The boot hook must run before any test so that
 * HostFixture.set has a running host.
 */
package psdi.plusa.app.plusacm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static psdi.plusa.app.plusacm.PlusACMFixture.*;

import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.plusa.HostFixture;

public class PlusACMRuleJobsTest
{
    /**
     * Milliseconds in one day: 24 * 3600 * 1000 = 86,400,000. The 24L literal makes the whole
     * product a long.
     */
    private static final long DAY = 24L * 3600 * 1000;

    @BeforeClass
    public static void boot() throws Exception
    {
        HostFixture.boot();
    }

    @Test
    public void aRevisionsStatusFollowsItsDates() throws Exception
    {
        MboRemote model = newModel("V20", "1");
        MboRemote revision = model.getMboSet("PLUSACMREVISION").add();
        assertEquals(1, revision.getInt("revision"));
        assertEquals("DRAFT", revision.getString("status"));
        model.getThisMboSet().save();

        // Reloading the saved model and re-querying its revisions ordered by number puts the
        // lowest revision at index 0 and the revision added above at index 1. The test treats the
        // lowest revision as the undeletable base.
        model = model("V20");
        MboSetRemote revisions = model.getMboSet("PLUSACMREVISION");
        revisions.setOrderBy("revision");
        revisions.reset();
        MboRemote base = revisions.getMbo(0);
        MboRemote first = revisions.getMbo(1);
        // Once the revision is out of draft, an active date one day ahead is expected to make it
        // PENDING rather than active.
        first.setValue("draft", false);
        Date tomorrow = new Date(System.currentTimeMillis() + DAY);
        first.setValue("activedate", tomorrow);
        assertEquals("PENDING", first.getString("status"));
        // An inactive date equal to the active date is refused; it has to fall after it.
        assertEquals("plusacm/dateNotAfterActiveDate", HostFixture.refusal(() -> first.setValue("inactivedate", tomorrow)));
        assertEquals("plusacm/cannotDeleteBaseRevision", HostFixture.refusal(() -> base.delete()));
    }

    @Test
    public void formulaNamesAreUniqueAndPositiveRulesKeepAFormula() throws Exception
    {
        MboSetRemote formulas = HostFixture.set("PLUSACMFORMULA");
        MboRemote formula = formulas.add();
        formula.setValue("name", "F1");
        MboRemote other = formulas.add();
        // The name check ignores case, so f1 collides with F1.
        assertEquals("system/duplicatekey", HostFixture.refusal(() -> other.setValue("name", "f1")));
        other.setValue("name", "F2");
        formulas.save();

        MboSetRemote apples = HostFixture.set("PLUSACMAPPLE");
        MboRemote apple = apples.add();
        apple.setValue("appletype", "C5");
        // ry3 holds the formula's unique ID. Only this first rule is marked positive, which is
        // what blocks its formula's delete below while the second formula stays deletable.
        apple.setValue("ry3", formula.getUniqueIDValue());
        apple.setValue("rulepositive", true);
        MboRemote otherRule = apples.add();
        otherRule.setValue("appletype", "C5");
        otherRule.setValue("ry3", other.getUniqueIDValue());
        apples.save();
        assertEquals("plusacm/deleteFormulaRulePositive", HostFixture.refusal(() -> formula.delete()));
        other.delete();
        assertTrue(other.toBeDeleted());
        // undeleting before the save keeps the formula's rules too
        other.undelete();
        // The save runs after the undelete, so the later lookup of the second rule by its ID shows
        // the rule survived.
        formulas.save();
        MboSetRemote kept = HostFixture.set("PLUSACMAPPLE");
        kept.setWhere("plusacmappleid = " + otherRule.getUniqueIDValue());
        assertNotNull(kept.getMbo(0));
    }

    @Test
    public void aSecondaryClauseNamesKnownRulesAndClearsPrimary() throws Exception
    {
        MboSetRemote apples = HostFixture.set("PLUSACMAPPLE");
        MboRemote known = apples.add();
        known.setValue("appletype", "X1");
        apples.save();
        MboRemote apple = apples.add();
        // A clause made of the known rule's ID joined with &! is accepted and turns primary off;
        // clearing the clause turns primary back on.
        apple.setValue("secondaryclause", known.getUniqueIDValue() + "&!" + known.getUniqueIDValue());
        assertFalse(apple.getBoolean("primary"));
        apple.setValueNull("secondaryclause");
        assertTrue(apple.getBoolean("primary"));
        // A token that matches no saved rule ID is refused by the rule compiler.
        assertEquals("plusautil/ruleCompilerUnknownToken", HostFixture.refusal(() -> apple.setValue("secondaryclause", "99999")));
    }
}
