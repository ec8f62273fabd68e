package psdi.plusa.app.plusacm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.plusa.HostFixture;

public class PlusACMModelJobsDraft
{
    @BeforeClass
    public static void boot() throws Exception
    {
        HostFixture.boot();
    }

    static MboRemote newModel(String name) throws Exception
    {
        MboSetRemote models = HostFixture.set("PLUSACMMODEL");
        MboRemote model = models.add();
        model.setValue("model", name);
        models.save();
        return model(name);
    }

    static MboRemote model(String name) throws Exception
    {
        MboSetRemote models = HostFixture.set("PLUSACMMODEL");
        models.setWhere("model = '" + name + "'");
        return models.getMbo(0);
    }

    @Test
    public void renamingAModelRenamesItsRootItemBaseVariationAndCatalog() throws Exception
    {
        MboRemote model = newModel("R1");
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
        MboRemote model = newModel("D1");
        long catid = model.getMboSet("PLUSACMCONFIG").getMbo(0).getLong("catid");
        MboSetRemote assets = HostFixture.set("ASSET");
        MboRemote asset = assets.add();
        asset.setValue("assetnum", "A1");
        asset.setValue("plusacatid", catid);
        assets.save();
        assertEquals("plusacm/assetExists", HostFixture.refusal(() -> model.delete()));

        asset.delete();
        assets.save();
        MboRemote again = model("D1");
        again.delete();
        again.getThisMboSet().save();
        assertNull(model("D1"));
        MboSetRemote builds = HostFixture.set("PLUSACMBUILD");
        builds.setWhere("modelid = " + again.getUniqueIDValue());
        assertNull(builds.getMbo(0));
    }
}
