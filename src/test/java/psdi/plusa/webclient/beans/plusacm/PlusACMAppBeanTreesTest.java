/*
 * Tests the CM application bean's tree-driven behaviour: the client events it queues when a
 * position is selected and on save and refresh, quick search between models, and re-reading
 * position flags when the revision context changes. open builds on PlusACMAppBeanTest.open, adds a
 * number of child positions, saves, and registers by id the data beans these events look up. event
 * invokes a bean method as the host would and reports the queued events other than refresh as one
 * string, so the tests compare text. app and session are copied from PlusACMAppBeanTest, so both
 * classes' helpers work on one session.
 */
package psdi.plusa.webclient.beans.plusacm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationTargetException;

import org.junit.BeforeClass;
import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.plusa.HostFixture;
import psdi.plusa.app.plusacm.PlusACMFixture;
import psdi.plusa.app.plusacm.PlusACMModelRemote;
import psdi.webclient.system.beans.AppInstance;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.ControlHandler;
import psdi.webclient.system.controller.SessionContext;
import psdi.webclient.system.controller.WebClientEvent;

public class PlusACMAppBeanTreesTest
{
    /**
     * Copied from PlusACMAppBeanTest after each call to open.
     */
    static AppInstance app;
    static SessionContext session;

    @BeforeClass
    public static void boot() throws Exception
    {
        HostFixture.boot();
    }

    /** A data source over a set of its own, as the application's tree data sources are. */
    static DataBean own(String object, String where) throws Exception
    {
        // The set is made here with its own where clause instead of being reached through a parent
        // relationship, so its rows do not follow the app's current record.
        MboSetRemote set = HostFixture.set(object);
        set.setWhere(where);
        return new DataBean()
        {
            protected MboSetRemote getMboSetRemote()
            {
                return set;
            }
        };
    }

    /**
     * The CM application over a saved model with positions L01..L<n>: the build tree and the positions table (in LCN
     * order) over the model's positions, the tree's selected-node data source and the configurations data source.
     */
    static PlusACMAppBean open(String name, int positions) throws Exception
    {
        PlusACMAppBean bean = PlusACMAppBeanTest.open(name, "12", "PLUSACMBUILD");
        app = PlusACMAppBeanTest.app;
        session = PlusACMAppBeanTest.session;
        MboRemote model = bean.getMbo();
        MboRemote root = model.getMboSet("PLUSACMBUILD").getMbo(0);
        // Each call adds the next child of the root. With 11 positions they are L01 to L11.
        for (int i = 0; i < positions; i++)
            PlusACMFixture.addChild(model, root);
        // Saved before the beans below attach, so they read the stored positions.
        model.getThisMboSet().save();
        // The current event comes from the build_tree control, whose selectednodedatasrc property
        // names build_tree_datasrc, before the beans below are added.
        session.setCurrentEvent(new WebClientEvent("load", name, null, session), control("build_tree", "selectednodedatasrc", "build_tree_datasrc"));
        app.addDataBean("build_tree", new PlusACMBuildPositionBean(), bean, "PLUSACMBUILD");
        app.addDataBean("copy_new_tab_new_table_7", new DataBean()
        {
            protected MboSetRemote getMboSetRemote() throws psdi.util.MXException, java.rmi.RemoteException
            {
                // Ordered by lcn, so the rows run L, L01, L02 and on; with 11 positions, L11 sits
                // at row 11.
                MboSetRemote set = model.getMboSet("$POSITIONS", "PLUSACMBUILD", "modelid = :plusacmmodelid");
                set.setOrderBy("lcn");
                return set;
            }
        }, null, null);
        app.addDataBean("build_tree_datasrc", own("PLUSACMBUILD", "modelid = " + model.getUniqueIDValue()), null, null);
        // The configurations source takes every configuration whose build belongs to this model.
        app.addDataBean("variations_tree_datasrc", own("PLUSACMCONFIG", "buildid in (select plusacmbuildid from plusacmbuild where modelid = " + model.getUniqueIDValue() + ")"), null, null);
        app.addDataBean("variations_tree", new DataBean(), bean, "PLUSACMCONFIG");
        app.addDataBean("new_table_5", new DataBean(), null, null);
        return bean;
    }

    static ControlHandler control(String id, String property, String value)
    {
        // Builds a control with one property set, standing for the control that raised an event.
        ControlHandler control = new ControlHandler(id);
        control.setPropertyValue(property, value);
        return control;
    }

    /** Calls a bean's event method by name, as the host does for an event from that control; gives back the events it queued. */
    static String event(DataBean bean, String method, String value, ControlHandler control) throws Exception
    {
        // Cleared first so the result holds only what this call queued.
        session.getQueuedEvents().clear();
        session.setCurrentEvent(new WebClientEvent(method, bean.getId(), value, session), control);
        try
        {
            bean.getClass().getMethod(method).invoke(bean);
        }
        catch (InvocationTargetException e)
        {
            throw (Exception) e.getCause();
        }
        StringBuilder queued = new StringBuilder();
        // Skips refresh events and joins the others as type then value, or type then row when the
        // value is null, separated by commas, for example "scrollnext 0, selectrecord 11".
        for (WebClientEvent e : session.getQueuedEvents())
            if (!e.getType().equals("refresh"))
                queued.append(queued.length() == 0 ? "" : ", ").append(e.getType()).append(' ').append(e.getValue() != null ? e.getValue() : e.getRow());
        return queued.toString();
    }

    @Test
    public void selectingAPositionScrollsTheTableToItAndSavingRefreshesTheTabs() throws Exception
    {
        // With 11 positions, L11 is row 11 of the LCN-ordered table.
        PlusACMAppBean bean = open("S26", 11);
        PlusACMModelRemote model = (PlusACMModelRemote) bean.getMbo();
        ControlHandler tree = control("build_tree", "selectednodedatasrc", "build_tree_datasrc");
        MboRemote last = PlusACMFixture.build(model, "L11");
        DataBean positions = app.addDataBean("positions", new PlusACMPositionListBean(), bean, "PLUSACMBUILD");
        // Selecting L11 is expected to scroll the table and select its row 11, and to make L11 the
        // model's current build.
        assertEquals("scrollnext 0, selectrecord 11",
            event(app.getDataBean("build_tree"), "selectnode", Long.toString(last.getUniqueIDValue()), tree));
        assertEquals(last.getUniqueIDValue(), model.getCMBuild().getUniqueIDValue());

        // The tab type is set on the first page of the stack; the save below is expected to go to
        // tab aaa and then back to this one.
        app.getPageStack().firstElement().put("currentapptabtype", "buildhierarchy");
        model.getCMBuild().setValue("position", "P26");
        assertEquals("selectrecord 0, gototab aaa, gototab buildhierarchy", event(bean, "SAVE", null, tree));
        // Read from a fresh copy of the model to show the typed position was saved.
        assertEquals("P26", PlusACMFixture.build(PlusACMFixture.model("S26"), "L11").getString("position"));
        // the record shown is the saved one read afresh: its build is the root the SAVE selected; a name typed in its positions is saved
        assertEquals("L", ((PlusACMModelRemote) bean.getMbo()).getCMBuild().getString("lcn"));
        // Makes L01 the current row of the positions bean by matching its LCN.
        for (int i = 0; positions.getMbo(i) != null; i++)
            if (positions.getMbo(i).getString("lcn").equals("L01"))
                positions.setCurrentRow(i);
        // A value typed into the position column is expected to mark the app as needing a save.
        event(positions, "setvalue", "P01", control("positions", "dataattribute", "position"));
        assertTrue(bean.toBeSaved());
        event(bean, "SAVE", null, tree);
        assertEquals("P01", PlusACMFixture.build(PlusACMFixture.model("S26"), "L01").getString("position"));

        // a refresh saves without refreshing the tab of the page, then shows its own tab again
        MboRemote base = app.getDataBean("variations_tree_datasrc").getMbo();
        base.setValue("description", "Base S26");
        // Unlike SAVE, this call ends on the confighierarchy tab, not on buildhierarchy set
        // earlier.
        assertEquals("selectrecord 0, gototab aaa, gototab confighierarchy", event(bean, "refreshConfigurationNodes", null, tree));
        // The description typed on the base configuration is expected to be saved by the refresh.
        assertEquals("Base S26", PlusACMFixture.model("S26").getMboSet("PLUSACMCONFIG").getMbo(0).getString("description"));
    }

    @Test
    public void aQuickSearchToAnotherModelSelectsItsRootPositionAndBaseConfiguration() throws Exception
    {
        PlusACMAppBean bean = open("Q26", 0);
        MboRemote other = PlusACMFixture.newModel("R26", "1");
        // The app's set is widened to both models so the quick search can move between them.
        bean.getMboSet().setWhere("model in ('Q26', 'R26')");
        bean.reset();
        ControlHandler search = control("quicksearch", "dataattribute", "model");
        // Searching to R26 is expected to queue no events other than refreshes.
        assertEquals("", event(bean, "quicksearch", Long.toString(other.getUniqueIDValue()), search));
        MboRemote model = PlusACMFixture.model("Q26");
        // Q26's root position and base configuration ids are noted for the events expected on the
        // way back.
        long root = model.getMboSet("PLUSACMPARENTBUILD").getMbo(0).getUniqueIDValue();
        long base = model.getMboSet("PLUSACMCONFIG").getMbo(0).getUniqueIDValue();
        // The tree sources are pointed at R26's rows before the search back to Q26.
        app.addDataBean("build_tree_datasrc", own("PLUSACMBUILD", "modelid = " + other.getUniqueIDValue()), null, null);
        app.addDataBean("variations_tree_datasrc", own("PLUSACMCONFIG", "plusacmconfigid = " + other.getMboSet("PLUSACMCONFIG").getMbo(0).getUniqueIDValue()), null, null);
        // Going back is expected to select Q26's root position, then its base configuration, by
        // id.
        assertEquals("selectnode " + root + ", selectnode " + base, event(bean, "quicksearch", Long.toString(model.getUniqueIDValue()), search));
        assertEquals("Q26", bean.getMbo().getString("model"));
    }

    @Test
    public void aNewRevisionContextReadsEveryPositionsFlagsAgain() throws Exception
    {
        PlusACMAppBean bean = open("V26", 1);
        MboRemote first = PlusACMFixture.build(bean.getMbo(), "L01");
        // The flag is set true, then false through the setValue overload that also takes a flags
        // value; the check below expects true again after the revision context changes.
        first.setValue("mel", true);
        first.setValue("mel", false, 11L);
        DataBean positions = app.addDataBean("positions", new PlusACMPositionListBean(), bean, "PLUSACMBUILD");
        // Registers eleven tree beans by id, each over an empty set, since "1 = 2" matches no row.
        for (String tree : new String[] {"position_sysonsys_vtree", "items_sysonsys_vtree", "pm_sysonsys_vtree", "formulas_sysonsys_vtree",
            "labels_sysonsys_vtree", "position_variations_tree", "items_variations_tree", "pm_variations_tree", "formulas_variations_tree",
            "labels_variations_tree", "xitem_vtree"})
            app.addDataBean(tree, own("PLUSACMBUILD", "1 = 2"), null, null);
        // The change is expected to queue a move to tab aaa, then to positionrules, and to restore
        // mel to true.
        assertEquals("gototab aaa, gototab positionrules", event(positions, "setvalue", "0", control("positions", "dataattribute", "revisioncontext")));
        assertTrue(first.getBoolean("mel"));
    }
}
