/*
 * Covers a model's own lifecycle. Adding a model seeds, all named after it: a root build item, a
 * root position L, a label, a base configuration with its catalog, a default catalog link and
 * revision 0. Renaming carries the new name down to those rows. Deleting is refused while an asset
 * uses one of its catalogs and otherwise removes its positions too. Changing the LCN structure or
 * top LCN rewrites every position's LCN.
 */
package psdi.plusa.app.plusacm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static psdi.plusa.app.plusacm.PlusACMFixture.*;

import org.junit.BeforeClass;
import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.plusa.HostFixture;

public class PlusACMModelTest
{
    @BeforeClass
    public static void boot() throws Exception
    {
        HostFixture.boot();
    }

    @Test
    public void addingAModelSeedsItsBaseStructureAndADuplicateNameIsRefused() throws Exception
    {
        MboSetRemote models = HostFixture.set("PLUSACMMODEL");
        MboRemote model = models.add();
        model.setValue("model", "M1");
        // The model is saved and read back so the seeded rows are checked as stored.
        models.save();

        MboSetRemote saved = HostFixture.set("PLUSACMMODEL");
        saved.setWhere("model = 'M1'");
        model = saved.getMbo(0);
        MboRemote item = model.getMboSet("PLUSACMBUILDITEM").getMbo(0);
        assertEquals("M1", item.getString("name"));
        MboRemote build = model.getMboSet("PLUSACMPARENTBUILD").getMbo(0);
        assertEquals(item.getLong("plusacmbuilditemid"), build.getLong("builditemid"));
        assertEquals(1, build.getInt("indenture"));
        assertEquals("L", build.getString("lcn"));
        assertEquals("A", item.getMboSet("PLUSACMLABEL").getMbo(0).getString("labelsystem"));
        MboRemote config = model.getMboSet("PLUSACMCONFIG").getMbo(0);
        assertEquals("M1", config.getString("variation"));
        assertTrue(config.getBoolean("base"));
        assertEquals("M1", config.getMboSet("PLUSACACAT").getMbo(0).getString("part"));
        assertTrue(item.getMboSet("PLUSACMXCAT").getMbo(0).getBoolean("isdefault"));
        assertEquals(0, model.getMboSet("PLUSACMREVISION").getMbo(0).getInt("revision"));

        MboSetRemote again = HostFixture.set("PLUSACMMODEL");
        MboRemote second = again.add();
        // The duplicate name is refused on setValue, before any save.
        assertEquals("system/duplicatekey", HostFixture.refusal(() -> second.setValue("model", "M1")));
    }

    @Test
    public void renamingAModelRenamesItsRootItemBaseVariationAndCatalog() throws Exception
    {
        MboRemote model = newModel("R1", "1");
        model.setValue("model", "R2");
        model.getThisMboSet().save();

        model = model("R2");
        assertEquals("R2", model.getMboSet("PLUSACMPARENTBUILD").getMbo(0).getString("builditem"));
        assertEquals("R2", model.getMboSet("PLUSACMBUILDITEM").getMbo(0).getString("name"));
        MboRemote config = model.getMboSet("PLUSACMCONFIG").getMbo(0);
        assertEquals("R2", config.getString("variation"));
        assertEquals("R2", config.getMboSet("PLUSACACAT").getMbo(0).getString("part"));
    }

    @Test
    public void aModelIsDeletedUnlessAnAssetUsesOneOfItsConfigurations() throws Exception
    {
        MboRemote model = newModel("D1", "1");
        long catid = model.getMboSet("PLUSACMCONFIG").getMbo(0).getLong("catid");
        MboSetRemote assets = HostFixture.set("ASSET");
        MboRemote asset = assets.add();
        asset.setValue("assetnum", "A1");
        asset.setValue("plusacatid", catid);
        assets.save();
        // An asset of the base configuration's catalog blocks the delete.
        assertEquals("plusacm/assetExists", HostFixture.refusal(() -> model.delete()));

        asset.delete();
        assets.save();
        MboRemote again = model("D1");
        again.delete();
        // With the asset gone, the delete is saved and both the model and its positions are gone.
        // The position query uses the id that the deleted record still holds in memory.
        again.getThisMboSet().save();
        assertNull(model("D1"));
        MboSetRemote builds = HostFixture.set("PLUSACMBUILD");
        builds.setWhere("modelid = " + again.getUniqueIDValue());
        assertNull(builds.getMbo(0));
    }

    @Test
    public void theLcnStructureAndTopLcnRewriteThePositionsLcns() throws Exception
    {
        MboRemote model = newModel("S1", "1");
        MboRemote child = addChild(model, model.getMboSet("PLUSACMBUILD").getMbo(0));
        // Under structure 1 a first-level child gets a four-digit suffix.
        assertEquals("L0001", child.getString("lcn"));
        model.getThisMboSet().save();

        model = model("S1");
        // Changing to 12 narrows the stored child to L01. A new top LCN K then replaces the
        // leading letter in the child's LCN and higher LCN, and in the root's LCN.
        model.setValue("lcnstructure", "12");
        // Row 1 of the set is the child added above; row 0 is the root.
        MboRemote saved = model.getMboSet("PLUSACMBUILD").getMbo(1);
        assertEquals("L01", saved.getString("lcn"));
        model.setValue("toplcn", "K");
        assertEquals("K01", saved.getString("lcn"));
        assertEquals("K", saved.getString("higherlcn"));
        assertEquals("K", model.getMboSet("PLUSACMBUILD").getMbo(0).getString("lcn"));
        // a widened step is left-padded in the position's own suffix
        model.setValue("lcnstructure", "13");
        assertEquals("K001 K 001", saved.getString("lcn") + " " + saved.getString("higherlcn") + " " + saved.getString("lcnsuffix"));
        // A new child under the root continues the three-digit sequence as K002.
        assertEquals("K002", addChild(model, model.getMboSet("PLUSACMBUILD").getMbo(0)).getString("lcn"));

        MboRemote m = model;
        // A structure of 120 is refused as an invalid number, and a two-letter top LCN as an
        // invalid top LCN.
        assertEquals("system/invalidnumber", HostFixture.refusal(() -> m.setValue("lcnstructure", "120")));
        assertEquals("plusacm/invalidTopLCN", HostFixture.refusal(() -> m.setValue("toplcn", "AB")));
    }
}
