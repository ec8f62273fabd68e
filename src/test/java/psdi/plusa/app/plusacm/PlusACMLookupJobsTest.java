/*
 * Checks lookups on configuration models built with PlusACMFixture: position lists that show each
 * position once, an item lookup on a build item read without its model, and model and variation
 * lists that exist only when reached from an asset.
 */
package psdi.plusa.app.plusacm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static psdi.plusa.app.plusacm.PlusACMFixture.*;

import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.plusa.HostFixture;

public class PlusACMLookupJobsTest
{
    @BeforeClass
    public static void boot() throws Exception
    {
        HostFixture.boot();
    }

    /**
     * Walks the set from first to last and reports its count with its distinct values sorted, as
     * "2 [P1, P2]"; a count above the number of values listed shows a duplicate.
     */
    static String values(MboSetRemote set, String attribute) throws Exception
    {
        TreeSet<String> values = new TreeSet<>();
        for (MboRemote m = set.moveFirst(); m != null; m = set.moveNext())
            values.add(m.getString(attribute));
        return set.count() + " " + values;
    }

    @Test
    public void lookupsOfferEachPositionOnceAndModelsAndVariationsToAssets() throws Exception
    {
        MboRemote model = newModel("L25", "1");
        MboRemote root = model.getMboSet("PLUSACMBUILD").getMbo(0);
        // Three children under the root, two at position P1, so the lists below must offer P1
        // once.
        addChild(model, root).setValue("position", "P1");
        addChild(model, root).setValue("position", "P1");
        addChild(model, root).setValue("position", "P2");
        model.getThisMboSet().save();
        // The model is read again after the save so the lists come from stored rows.
        model = model("L25");
        MboRemote label = model.getMboSet("PLUSACMBUILDITEM").getMbo(0).getMboSet("PLUSACMLABEL").getMbo(0);
        assertEquals("2 [P1, P2]", values(label.getList("defaultforpos"), "position"));
        assertEquals("2 [P1, P2]", values(model.getMboSet("PLUSACMBUILD").getMbo(1).getList("position"), "position"));
        // a build item read on its own, without its model, still offers items
        MboSetRemote items = HostFixture.set("PLUSACMBUILDITEM");
        items.setWhere("modelid = " + model.getUniqueIDValue());
        assertNotNull(items.getMbo(0).getMboSet("PLUSACMXCAT").getMbo(0).getList("item"));

        // the model and variation fields look up models and configurations only for an asset
        assertNull(model.getList("model"));
        assertNull(model.getMboSet("PLUSACMCONFIG").getMbo(0).getList("variation"));
        MboRemote asset = HostFixture.set("ASSET").add();
        asset.setValue("plusamodelid", model.getUniqueIDValue(), 11L);
        asset.setValue("plusaconfigid", model.getMboSet("PLUSACMCONFIG").getMbo(0).getUniqueIDValue(), 11L);
        // A second model M25 makes the asset's model list show both models.
        newModel("M25", "1");
        assertEquals("2 [L25, M25]", values(asset.getMboSet("PLUSACMMODEL").getMbo(0).getList("model"), "model"));
        // The ad hoc relationship $CONFIG picks the configuration by the asset's plusaconfigid.
        MboRemote config = asset.getMboSet("$CONFIG", "PLUSACMCONFIG", "plusacmconfigid = :plusaconfigid").getMbo(0);
        assertEquals(2, config.getList("variation").count());
    }
}
