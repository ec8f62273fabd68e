/*
 * Tests the tree beans that make a configuration or an install path applicable to a position by
 * toggling a checkbox. open builds the CM application over a named model and makes the position
 * with a given LCN the current row of build_tree_datasrc. The tests read tree pages the way the
 * client does, toggle checkboxes by control id, then query an applicability judge and the
 * PLUSACMAPPLE and PLUSACMSTEP tables. The expected outcome is that a cleared box makes the
 * judge's CheckXF, CheckX1 or CheckH1 return false, and that deleting a path removes its rules and
 * steps.
 */
package psdi.plusa.webclient.beans.plusacm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValueData;
import psdi.plusa.HostFixture;
import psdi.plusa.app.plusacm.PlusACMFixture;
import psdi.plusa.app.plusacm.PlusACMPathCompiler;
import psdi.plusa.mbo.RapHierarchicalMbo;
import psdi.plusa.util.PlusACMApplicabilityJudge;
import psdi.server.MXServer;
import psdi.util.MXSession;
import psdi.webclient.system.beans.AppInstance;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.ControlHandler;
import psdi.webclient.system.controller.SessionContext;
import psdi.webclient.system.controller.WebClientEvent;

public class PlusACMTreeBeansTest
{
    /**
     * Set by open and read by the tests to add their tree beans to the same app.
     */
    static AppInstance app;

    @BeforeClass
    public static void boot() throws Exception
    {
        HostFixture.boot();
    }

    /** The host's part: the CM application over the model of this name, its build tree on the position of this LCN. */
    static MboRemote open(String name, String lcn) throws Exception
    {
        MXServer server = MXServer.getMXServer();
        SessionContext session = new SessionContext(new MXSession(server.getSystemUserInfo()));
        // A selectnode event from a control named tree is made current before the app bean is
        // created.
        session.setCurrentEvent(new WebClientEvent("selectnode", "tree", null, session), new ControlHandler("tree"));
        PlusACMAppBean bean = (PlusACMAppBean) Class.forName(server.getRegistry().getBean("PLUSACM")).getConstructor().newInstance();
        app = new AppInstance(session, "PLUSACM", "PLUSACMMODEL", bean);
        bean.initializeApp();
        bean.getMboSet().setWhere("model = '" + name + "'");
        bean.reset();
        app.addDataBean("build_tree", new DataBean(), bean, "PLUSACMBUILD");
        DataBean builds = app.addDataBean("build_tree_datasrc", new DataBean(), bean, "PLUSACMBUILD");
        // Matches positions by LCN. If none matches, the current row is left as it was and that
        // row is returned.
        for (int i = 0; builds.getMbo(i) != null; i++)
            if (builds.getMbo(i).getString("lcn").equals(lcn))
                builds.setCurrentRow(i);
        return builds.getMbo();
    }

    static MboValueData[] node(Object[][] page, int row)
    {
        // Each page row holds one MboValueData per requested attribute, in request order, so [0]
        // is the first attribute asked for.
        return (MboValueData[]) page[row];
    }

    static PlusACMApplicabilityJudge judge() throws Exception
    {
        // A new judge is made on each call, using the system user's info.
        return new PlusACMApplicabilityJudge(MXServer.getMXServer().getSystemUserInfo());
    }

    @Test
    public void aConfigurationIsMadeApplicableToAPositionByItsCheckbox() throws Exception
    {
        MboRemote model = PlusACMFixture.newModel("C19", "1");
        MboRemote base = model.getMboSet("PLUSACMCONFIG").getMbo(0);
        MboRemote variation = model.getMboSet("PLUSACMCONFIG").add();
        variation.setValue("nhconfigid", base.getUniqueIDValue());
        variation.setValue("variation", "A1");
        variation.setValue("description", "Left wing");
        // Under structure "1" the root's first child gets LCN L0001, the position opened below.
        PlusACMFixture.addChild(model, PlusACMFixture.build(model, "L"));
        model.getThisMboSet().save();

        MboRemote position = open("C19", "L0001");
        PlusACMConfigurationTreeBean tree = (PlusACMConfigurationTreeBean) app.addDataBean("configuration_tree",
            new PlusACMConfigurationTreeBean(), app.getDataBean("build_tree_datasrc"), "PLUSACMPOSITIONCONFIG");
        tree.setHierarchy("PLUSACMCONFIG", null, null);
        String baseKey = "" + base.getUniqueIDValue();
        // The tree's top node is the base configuration, with the variation as its only child.
        assertEquals(baseKey, "" + tree.getMbo(0).getUniqueIDValue());
        assertEquals(1, tree.childCount(baseKey));
        MboValueData[] shown = node(tree.getPage(baseKey, new String[] {"LINE", "CHECKBOX"}, 0, 10), 0);
        // The line shows the variation, a dash and the description. The box starts checked.
        assertEquals("A1 - Left wing", shown[0].getData());
        assertTrue(shown[1].asBoolean());

        // The control id joins the tree id, the object name, the node's id and "checkbox" with
        // underscores. Clearing the box makes CheckXF false for this variation at this position.
        tree.toggleCheckbox("configuration_tree_PLUSACMCONFIG_" + variation.getUniqueIDValue() + "_checkbox");
        assertFalse(judge().CheckXF(0, variation.getUniqueIDValue(), position.getUniqueIDValue()));
        assertFalse(node(tree.getPage(baseKey, new String[] {"CHECKBOX"}, 0, 10), 0)[0].asBoolean());
        // Toggling the base's box is expected to leave no XF rule naming the base in rx1.
        tree.toggleCheckbox("configuration_tree_PLUSACMCONFIG_" + baseKey + "_checkbox");
        MboSetRemote rules = HostFixture.set("PLUSACMAPPLE");
        rules.setWhere("appletype = 'XF' and rx1 = " + baseKey);
        assertEquals(0, rules.count());
    }

    @Test
    public void anInstallPathIsMadeApplicableToAPositionAndItsDeleteCascades() throws Exception
    {
        // A22 is installed into B22, and B22's L01 is given position P1. A22's paths are rebuilt
        // and saved so that path rows exist for the tree.
        PlusACMFixture.install(PlusACMFixture.newModel("B22", "12"), PlusACMFixture.newModel("A22", "1"));
        MboRemote system = PlusACMFixture.model("B22");
        PlusACMFixture.build(system, "L01").setValue("position", "P1");
        system.getThisMboSet().save();
        MboRemote part = PlusACMFixture.model("A22");
        PlusACMPathCompiler.rebuildModel(part);
        part.getThisMboSet().save();

        MboRemote position = open("A22", "L");
        PlusACMSysOnSysTreeBean tree = (PlusACMSysOnSysTreeBean) app.addDataBean("position_path_tree",
            new PlusACMSysOnSysTreeBean(), app.getDataBean("build_tree_datasrc"), "PLUSACMPOSITIONPATH");
        tree.setHierarchy("PLUSACMPATH", null, null);
        String rootKey = "" + tree.getMbo(0).getUniqueIDValue();
        Object[][] models = tree.getPage(rootKey, new String[] {"LINE", "PLUSACMPATHID"}, 0, 10);
        assertEquals(2, models.length);
        // The two top nodes, B22 and A22, come in no fixed order, so the row is chosen by name.
        int row = node(models, 0)[0].getData().equals("B22") ? 0 : 1;
        assertEquals("A22", node(models, 1 - row)[0].getData());
        // The PLUSACMPATHID column gives the key for asking for that node's children.
        String systemKey = node(models, row)[1].getData();
        MboValueData[] leaf = node(tree.getPage(systemKey, new String[] {"LINE", "CHECKBOX", "PLUSACMPATHID"}, 0, 10), 0);
        // The leaf under B22 shows the part model and the position it is installed at, "A22 P1",
        // and starts checked.
        assertEquals("A22 P1", leaf[0].getData());
        assertTrue(leaf[1].asBoolean());

        MboSetRemote paths = HostFixture.set("PLUSACMPATH");
        // The length-1 path of A22 is the path the judge is asked about below.
        paths.setWhere("modelid = " + part.getUniqueIDValue() + " and length = 1");
        MboRemote path = paths.getMbo(0);
        tree.toggleCheckbox("position_path_tree_PLUSACMPATH_" + leaf[2].getData() + "_checkbox");
        assertFalse(judge().CheckX1(0, path.getUniqueIDValue(), position.getUniqueIDValue()));

        // The parts bean hangs off the build tree source, and the item path tree hangs off the
        // parts bean.
        DataBean parts = app.addDataBean("parts", new DataBean(), app.getDataBean("build_tree_datasrc"), "PLUSACMXCAT");
        PlusAXItemTreeBean itemTree = (PlusAXItemTreeBean) app.addDataBean("item_path_tree", new PlusAXItemTreeBean(), parts, "PLUSACMITEMPATH");
        itemTree.setHierarchy("PLUSACMPATH", null, null);
        String itemRootKey = "" + itemTree.getMbo(0).getUniqueIDValue();
        // Reuses the row index found in the position tree, so this relies on both trees listing
        // their models in the same order.
        String itemSystemKey = node(itemTree.getPage(itemRootKey, new String[] {"PLUSACMPATHID"}, 0, 10), row)[0].getData();
        String itemLeafKey = node(itemTree.getPage(itemSystemKey, new String[] {"PLUSACMPATHID"}, 0, 10), 0)[0].getData();
        SessionContext session = app.getSessionContext();
        // The request's property parameter and a selectnode event on the leaf are set before
        // selectnode is called, as the host would set them.
        session.getRequest().setParameter("property", "PLUSACMPATH");
        session.setCurrentEvent(new WebClientEvent("selectnode", "item_path_tree", itemLeafKey, session), session.getCurrentEventHandler());
        itemTree.selectnode();
        // After the selection, the tree set's current row is expected to be the root node, not the
        // leaf.
        assertEquals(itemRootKey, "" + itemTree.getMboSet().getMbo().getUniqueIDValue());
        itemTree.toggleCheckbox("item_path_tree_PLUSACMPATH_" + itemLeafKey + "_checkbox");
        // Clearing the leaf's box makes CheckH1 false for this path, position and part catalog id.
        assertFalse(judge().CheckH1(0, path.getUniqueIDValue(), position.getUniqueIDValue(), parts.getMbo().getLong("catid")));

        // Deleting the path and saving is expected to remove its X1 rules and its steps.
        path.delete();
        paths.save();
        MboSetRemote rules = HostFixture.set("PLUSACMAPPLE");
        rules.setWhere("appletype = 'X1' and rx1 = " + path.getUniqueIDValue());
        assertEquals(0, rules.count());
        MboSetRemote steps = HostFixture.set("PLUSACMSTEP");
        steps.setWhere("pathid = " + path.getUniqueIDValue());
        assertEquals(0, steps.count());
    }
}
