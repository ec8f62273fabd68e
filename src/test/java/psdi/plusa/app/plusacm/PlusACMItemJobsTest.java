/*
 * Checks build items, the named parts a model's positions hold, together with the label and
 * catalog-link (xcat) rows seeded under each item. A catalog is chosen the way the host's lookup
 * chooses it, by feeding a catalog row to the xcat item field class. The tests check names,
 * defaults and deletion rules, saving and rereading the model where a rule concerns stored rows.
 */
package psdi.plusa.app.plusacm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static psdi.plusa.app.plusacm.PlusACMFixture.*;

import org.junit.BeforeClass;
import org.junit.Test;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.plusa.HostFixture;

public class PlusACMItemJobsTest
{
    @BeforeClass
    public static void boot() throws Exception
    {
        HostFixture.boot();
    }

    /** The host's lookup: the chosen catalog goes into the xcat row through its item field class. */
    static void chooseCatalog(MboRemote xcat, MboRemote catalog) throws Exception
    {
        // The catalog row goes in through setValueFromLookup, which fills both catid and item on
        // the xcat row.
        new PlusAFldCMXCatItem(((Mbo) xcat).getMboValue("item")).setValueFromLookup(catalog);
    }

    static MboRemote catalogOf(MboRemote model) throws Exception
    {
        // The first catalog of the base configuration, which a new model names after itself.
        return model.getMboSet("PLUSACMCONFIG").getMbo(0).getMboSet("PLUSACACAT").getMbo(0);
    }

    @Test
    public void buildItemsHaveUniqueNamesThatPositionsFollow() throws Exception
    {
        MboRemote model = newModel("I14", "12");
        MboSetRemote items = model.getMboSet("PLUSACMBUILDITEM");
        MboRemote wheel = items.add();
        assertEquals(model.getUniqueIDValue(), wheel.getLong("modelid"));
        // A new item arrives with one label and one catalog link already added.
        assertEquals(1, wheel.getMboSet("PLUSACMLABEL").count());
        assertEquals(1, wheel.getMboSet("PLUSACMXCAT").count());
        wheel.setValue("name", "Wheel");
        MboRemote first = addChild(model, model.getMboSet("PLUSACMBUILD").getMbo(0));
        first.setValue("builditemid", wheel.getUniqueIDValue(), 2L);
        model.getThisMboSet().save();

        // Renaming the item shows at once in the position's builditem name.
        wheel.setValue("name", "Tyre");
        assertEquals("Tyre", first.getString("builditem"));
        // I14 is taken by the model's root item, so it is a duplicate; Wheel cannot be deleted
        // while L01 holds it.
        assertEquals("plusacm/duplicateBuildItem", HostFixture.refusal(() -> wheel.setValue("name", "I14")));
        assertEquals("plusacm/cannotDeleteBuildItem", HostFixture.refusal(() -> wheel.delete()));
        MboRemote spare = items.add();
        spare.setValue("name", "Spare");
        // An unused, unsaved item can be deleted, and its seeded label and catalog link are marked
        // for deletion with it.
        spare.delete();
        assertTrue(spare.getMboSet("PLUSACMLABEL").getMbo(0).toBeDeleted());
        assertTrue(spare.getMboSet("PLUSACMXCAT").getMbo(0).toBeDeleted());
    }

    @Test
    public void aBuildItemLinksToCatalogsWithOneDefault() throws Exception
    {
        MboRemote other = newModel("X15", "1");
        MboRemote model = newModel("I15", "1");
        MboRemote wheel = model.getMboSet("PLUSACMBUILDITEM").add();
        wheel.setValue("name", "Wheel");
        MboSetRemote xcats = wheel.getMboSet("PLUSACMXCAT");
        MboRemote xcat = xcats.getMbo(0);
        chooseCatalog(xcat, catalogOf(other));
        assertEquals(catalogOf(other).getUniqueIDValue(), xcat.getLong("catid"));
        assertEquals(catalogOf(other).getString("item"), xcat.getString("item"));
        xcat.setValue("isdefault", true);
        MboRemote second = xcats.add();
        // The same catalog may not be linked twice to one item; a catalog from a different model
        // is accepted.
        assertEquals("plusacm/duplicateCMItem", HostFixture.refusal(() -> chooseCatalog(second, catalogOf(other))));
        chooseCatalog(second, catalogOf(newModel("Y15", "1")));
        // Only one link can be the default, so marking the second clears the first.
        second.setValue("isdefault", true);
        assertFalse(xcat.getBoolean("isdefault"));
        model.getThisMboSet().save();

        MboRemote saved = model("I15");
        MboRemote rootXCat = saved.getMboSet("PLUSACMBUILDITEM").getMbo(0).getMboSet("PLUSACMXCAT").getMbo(0);
        // After the save, the root item's default link cannot be deleted. On Wheel one link can be
        // deleted, but then the remaining link cannot.
        assertEquals("plusacm/cannotDeleteDefaultItem", HostFixture.refusal(() -> rootXCat.delete()));
        MboSetRemote wheelXCats = saved.getMboSet("PLUSACMBUILDITEM").getMbo(1).getMboSet("PLUSACMXCAT");
        wheelXCats.getMbo(0).delete();
        assertEquals("plusacm/buildItemXCMItem", HostFixture.refusal(() -> wheelXCats.getMbo(1).delete()));
    }

    @Test
    public void labelsTakeTheModelsLabelSystemAndTheRootItemKeepsOne() throws Exception
    {
        MboRemote model = newModel("I17", "1");
        MboRemote wheel = model.getMboSet("PLUSACMBUILDITEM").add();
        wheel.setValue("name", "Wheel");
        MboRemote label = wheel.getMboSet("PLUSACMLABEL").getMbo(0);
        assertEquals(wheel.getUniqueIDValue(), label.getLong("builditemid"));
        // The label takes the model's label system, A on a new model.
        assertEquals("A", label.getString("labelsystem"));
        label.setValue("label", "W1");
        model.getThisMboSet().save();

        model = model("I17");
        MboRemote rootItem = model.getMboSet("PLUSACMBUILDITEM").getMbo(0);
        MboRemote seeded = rootItem.getMboSet("PLUSACMLABEL").getMbo(0);
        assertEquals("plusacm/cannotDeleteDefaultLabel", HostFixture.refusal(() -> seeded.delete()));
        // Changing the model's label system is passed down to the stored label.
        model.setValue("labelsystem", "B");
        assertEquals("B", seeded.getString("labelsystem"));
    }
}
