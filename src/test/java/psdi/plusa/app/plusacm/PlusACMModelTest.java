package psdi.plusa.app.plusacm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
        assertEquals("system/duplicatekey", HostFixture.refusal(() -> second.setValue("model", "M1")));
    }
}
