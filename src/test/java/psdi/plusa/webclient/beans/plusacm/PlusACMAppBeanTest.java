/*
 * Drives the CM application bean through its event methods, the way the web client invokes them.
 * The open helper builds a session and an AppInstance over a newly saved model and registers the
 * build tree's data source. The event helper calls a method by reflection with a matching current
 * event. The tests cover creating child positions through the create-build dialog, moving and
 * pushing positions among siblings with their children renumbered, and creating configurations and
 * changing their status. open sets the static app and session that event, select and
 * PlusACMAppBeanTreesTest rely on, so it must run first in each test.
 */
package psdi.plusa.webclient.beans.plusacm;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.InvocationTargetException;

import org.junit.BeforeClass;
import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.plusa.HostFixture;
import psdi.plusa.app.plusacm.PlusACMFixture;
import psdi.plusa.app.plusacm.PlusACMModelRemote;
import psdi.webclient.system.controller.WebClientEvent;
import psdi.server.MXServer;
import psdi.util.MXSession;
import psdi.webclient.system.beans.AppInstance;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.ControlHandler;
import psdi.webclient.system.controller.SessionContext;

public class PlusACMAppBeanTest
{
    /**
     * Set by each call to open and replaced by the next one. Helpers here and in
     * PlusACMAppBeanTreesTest read them.
     */
    static AppInstance app;
    static SessionContext session;

    @BeforeClass
    public static void boot() throws Exception
    {
        HostFixture.boot();
    }

    /** The host's part: the CM application over the saved model of this name, with its build tree's data source. */
    static PlusACMAppBean open(String name, String structure, String buildTree) throws Exception
    {
        // The model is created and saved first, so the where clause set below finds it.
        PlusACMFixture.newModel(name, structure);
        MXServer server = MXServer.getMXServer();
        session = new SessionContext(new MXSession(server.getSystemUserInfo()));
        // The class is taken from the server registry entry PLUSACM, not named here, so the test
        // runs whatever class the host registers there; the cast requires it to be a
        // PlusACMAppBean.
        PlusACMAppBean bean = (PlusACMAppBean) Class.forName(server.getRegistry().getBean("PLUSACM")).getConstructor().newInstance();
        app = new AppInstance(session, "PLUSACM", "PLUSACMMODEL", bean);
        bean.initializeApp();
        // reset follows the where clause so the bean's set holds only the named model.
        bean.getMboSet().setWhere("model = '" + name + "'");
        bean.reset();
        // The data source hangs off the app bean through the given relationship, so its rows
        // follow the model the bean shows.
        app.addDataBean("build_tree_datasrc", new DataBean(), bean, buildTree);
        return bean;
    }

    /** Calls a bean's event method by name, as the host does, and gives back what it threw. */
    static void event(DataBean bean, String method) throws Exception
    {
        try
        {
            // The event carries this bean's id and a null value, and is current before the call so
            // the method can read it as it would during a request.
            session.setCurrentEvent(new WebClientEvent(method, bean.getId(), null, session), null);
            // getMethod finds only public methods without parameters, so the name must match one
            // exactly.
            bean.getClass().getMethod(method).invoke(bean);
        }
        catch (InvocationTargetException e)
        {
            // Unwraps the reflection wrapper so callers, HostFixture.refusal among them, see the
            // exception the event method itself threw.
            throw (Exception) e.getCause();
        }
    }

    @Test
    public void aChildPositionIsCreatedWithTheNextFreeLcnAndSavedByTheDialog() throws Exception
    {
        // No extra positions are added, so the root L is the only one and the first child is
        // expected to be L01.
        PlusACMAppBean bean = PlusACMAppBeanTreesTest.open("B1", 0);
        ControlHandler tree = PlusACMAppBeanTreesTest.control("build_tree", "selectednodedatasrc", "build_tree_datasrc");
        event(bean, "createBuildChild");
        // The dialog bean is added after the event, over PLUSANEWBUILD, to reach the row the event
        // just created.
        DataBean dialog = app.addDataBean("plusacmcreatebuild", new PlusACMCreateBuildBean(), bean, "PLUSANEWBUILD");
        MboRemote created = dialog.getMbo();
        assertEquals("L01", created.getString("lcn"));
        assertEquals("01", created.getString("lcnsuffix"));
        // Indenture 2 is the level the query below uses to find the saved child of the root.
        assertEquals(2, created.getInt("indenture"));
        // The new position gets the model's first build item before validateBuild is called.
        created.setValue("builditemid", bean.getMbo().getMboSet("PLUSACMBUILDITEM").getMbo(0).getUniqueIDValue());
        event(dialog, "validateBuild");

        MboSetRemote builds = bean.getMbo().getMboSet("$ALL", "PLUSACMBUILD", "modelid = :plusacmmodelid and indenture = 2");
        assertEquals("L01", builds.getMbo(0).getString("lcn"));
        // At this point a sibling request on the app bean is refused with cannotCreateBaseSibling.
        assertEquals("plusacm/cannotCreateBaseSibling", HostFixture.refusal(() -> event(bean, "createBuildSibling")));

        // saved after each; the app's SAVE gives the model back afresh, so a cancelled fifth dialog removes only its own row
        for (int i = 2; i <= 5; i++)
        {
            PlusACMAppBeanTreesTest.event(bean, "SAVE", null, tree);
            event(bean, "createBuildChild");
            DataBean next = app.addDataBean("plusacmcreatebuild", new PlusACMCreateBuildBean(), bean, "PLUSANEWBUILD");
            // On the fifth pass the dialog's row is removed, not validated, so only L02 to L04
            // join L and L01.
            if (i == 5)
            {
                event(next, "removeBuild");
                break;
            }
            next.getMbo().setValue("builditemid", bean.getMbo().getMboSet("PLUSACMBUILDITEM").getMbo(0).getUniqueIDValue());
            event(next, "validateBuild");
        }
        PlusACMAppBeanTreesTest.event(bean, "SAVE", null, tree);
        String lcns = "select lcn from plusacmbuild where modelid = " + bean.getMbo().getUniqueIDValue() + " order by lcn";
        assertEquals("[L, L01, L02, L03, L04]", HostFixture.rows(lcns).toString());

        // L01 and its child moved down twice, saving between
        long moved = PlusACMFixture.build(bean.getMbo(), "L01").getUniqueIDValue();
        // Gives L01 a child, which must follow its parent through the renumbering.
        PlusACMFixture.addChild(bean.getMbo(), PlusACMFixture.build(bean.getMbo(), "L01"));
        for (int i = 0; i < 2; i++)
        {
            PlusACMAppBeanTreesTest.event(bean, "SAVE", null, tree);
            // Selecting the node, with the position's id as the event value, makes it the one
            // moveDown acts on.
            PlusACMAppBeanTreesTest.event(app.getDataBean("build_tree"), "selectnode", Long.toString(moved), tree);
            event(bean, "moveDown");
        }
        // Worked through: L01 goes to L02, then to L03, and each sibling it passes shifts up by
        // one. The child is renumbered to L030001 with higherlcn L03.
        assertEquals("[L, L01, L02, L03, L030001, L04]", HostFixture.rows(lcns).toString());
        assertEquals("[L03]", HostFixture.rows("select lcn from plusacmbuild where plusacmbuildid = " + moved).toString());
        assertEquals("[L03]", HostFixture.rows("select higherlcn from plusacmbuild where lcn = 'L030001' and modelid = " + bean.getMbo().getUniqueIDValue()).toString());
    }

    /** The host's part when a tree node is clicked: the node's row becomes the data source's current row. */
    static void select(MboRemote build) throws Exception
    {
        DataBean tree = app.getDataBean("build_tree_datasrc");
        // Scans rows until getMbo returns null and makes current the row that is the very same
        // object as build. With no match, the current row is left as it was.
        for (int i = 0; tree.getMbo(i) != null; i++)
            if (tree.getMbo(i) == build)
                tree.setCurrentRow(i);
    }

    @Test
    public void aPositionMovesUpBySwappingWithItsSibling() throws Exception
    {
        PlusACMAppBean bean = open("B7", "12", "PLUSACMBUILD");
        MboRemote model = bean.getMbo();
        MboRemote root = model.getMboSet("PLUSACMBUILD").getMbo(0);
        PlusACMFixture.addChild(model, root);
        // The inner call adds L02 under the root and the outer one adds L020001 under L02, after
        // L01 was added above.
        PlusACMFixture.addChild(model, PlusACMFixture.addChild(model, root));
        model.getThisMboSet().save();
        MboRemote second = PlusACMFixture.build(model, "L02");
        MboRemote first = PlusACMFixture.build(model, "L01");
        MboRemote grandchild = PlusACMFixture.build(model, "L020001");
        select(PlusACMFixture.build(model, "L"));
        // Moving up is refused for the root, then for the first child L01.
        assertEquals("plusacm/cannotMoveRootBuild", HostFixture.refusal(() -> event(bean, "moveUp")));
        select(first);
        assertEquals("plusacm/cannotMoveUpFirstLCN", HostFixture.refusal(() -> event(bean, "moveUp")));
        select(second);
        // L02 swaps with L01, and its child is renumbered from L020001 to L010001 along with it.
        event(bean, "moveUp");
        assertEquals("L01", second.getString("lcn"));
        assertEquals("L02", first.getString("lcn"));
        assertEquals("L010001", grandchild.getString("lcn"));
    }

    @Test
    public void aPositionMovesDownBySwappingWithItsSibling() throws Exception
    {
        PlusACMAppBean bean = open("B7D", "12", "PLUSACMBUILD");
        MboRemote model = bean.getMbo();
        MboRemote root = model.getMboSet("PLUSACMBUILD").getMbo(0);
        // The inner call gives L01, the outer one its child L010001, and the next line adds L02.
        PlusACMFixture.addChild(model, PlusACMFixture.addChild(model, root));
        PlusACMFixture.addChild(model, root);
        model.getThisMboSet().save();
        MboRemote first = PlusACMFixture.build(model, "L01");
        MboRemote second = PlusACMFixture.build(model, "L02");
        MboRemote grandchild = PlusACMFixture.build(model, "L010001");
        select(first);
        event(bean, "moveDown");
        assertEquals("L02", first.getString("lcn"));
        assertEquals("L01", second.getString("lcn"));
        assertEquals("L020001", grandchild.getString("lcn"));
        // The first move swapped L01 and L02. Moving again from L02, with no sibling below, takes
        // the next number, L03, and the child becomes L030001 with higherlcn L03.
        event(bean, "moveDown");
        assertEquals("L03", first.getString("lcn"));
        assertEquals("[L030001 L03]", HostFixture.rows("select lcn, higherlcn from plusacmbuild where plusacmbuildid = " + grandchild.getUniqueIDValue()).toString());
    }

    @Test
    public void aPushMovesTheSiblingsAlongAndARefusedPushRollsBack() throws Exception
    {
        PlusACMAppBean bean = open("B7P", "12", "PLUSACMBUILD");
        MboRemote model = bean.getMbo();
        MboRemote root = model.getMboSet("PLUSACMBUILD").getMbo(0);
        PlusACMFixture.addChild(model, root);
        // As in the move-up test: L01, then L02 with its child L020001.
        PlusACMFixture.addChild(model, PlusACMFixture.addChild(model, root));
        model.getThisMboSet().save();
        MboRemote first = PlusACMFixture.build(model, "L01");
        MboRemote second = PlusACMFixture.build(model, "L02");
        MboRemote grandchild = PlusACMFixture.build(model, "L020001");
        select(second);
        // The refused push must leave L02, its suffix and its child's lcn and higherlcn exactly as
        // they were, which the next four checks confirm.
        assertEquals("plusacm/cannotMoveUpFirstLCN", HostFixture.refusal(() -> event(bean, "pushUp")));
        assertEquals("L02", second.getString("lcn"));
        assertEquals("02", second.getString("lcnsuffix"));
        assertEquals("L020001", grandchild.getString("lcn"));
        assertEquals("L02", grandchild.getString("higherlcn"));
        select(first);
        // Pushing L01 down takes it to L02 and pushes the old L02 along to L03, its child
        // following to L030001.
        event(bean, "pushDown");
        assertEquals("L02", first.getString("lcn"));
        assertEquals("L03", second.getString("lcn"));
        assertEquals("L030001", grandchild.getString("lcn"));
        select(second);
        // Pushing that position back up returns both to L01 and L02 and the child to L020001.
        event(bean, "pushUp");
        assertEquals("L02", second.getString("lcn"));
        assertEquals("L01", first.getString("lcn"));
        assertEquals("L020001", grandchild.getString("lcn"));
    }

    @Test
    public void configurationsAreCreatedUnderTheSelectedOneAndChangeStatus() throws Exception
    {
        PlusACMAppBean bean = open("B18", "1", "PLUSACMPARENTBUILD");
        // The first row of this PLUSACMCONFIG source is taken as the base configuration.
        DataBean variations = app.addDataBean("variations_tree_datasrc", new DataBean(), bean, "PLUSACMCONFIG");
        PlusACMModelRemote model = (PlusACMModelRemote) bean.getMbo();
        MboRemote base = variations.getMbo();
        // The base is made the model's current configuration, and the child created next takes it
        // as its nhconfigid.
        model.setCMConfig(base);
        assertEquals("plusacm/cannotCreateBaseConfigSibling", HostFixture.refusal(() -> event(bean, "createConfigSibling")));
        event(bean, "createConfigChild");
        MboRemote created = model.getMboSet("PLUSANEWCONFIG").getMbo(0);
        assertEquals(base.getUniqueIDValue(), created.getLong("nhconfigid"));
        created.setValue("variation", "A");
        // Setting variation A names the configuration's catalog part after the model with the
        // variation in brackets: "B18 [A]".
        assertEquals("B18 [A]", created.getMboSet("PLUSACACAT").getMbo(0).getString("part"));
        // A variation of "b18", the model's name in lower case, is refused as a duplicate.
        assertEquals("plusacm/duplicateVariation", HostFixture.refusal(() -> created.setValue("variation", "b18")));
        event(bean, "save");
        // Read back through a fresh $A relationship after the save, to show the part name was
        // saved.
        assertEquals("B18 [A]", model.getMboSet("$A", "PLUSACMCONFIG", "variation = 'A'").getMbo(0).getMboSet("PLUSACACAT").getMbo(0).getString("part"));

        // changeConfigStatus is expected to apply the newstatus value to status.
        base.setValue("newstatus", "ACTIVE");
        event(bean, "changeConfigStatus");
        assertEquals("ACTIVE", base.getString("status"));
        // The base configuration, now ACTIVE, still cannot be deleted.
        assertEquals("plusacm/cannotDeleteBaseConfig", HostFixture.refusal(() -> base.delete()));
    }
}
