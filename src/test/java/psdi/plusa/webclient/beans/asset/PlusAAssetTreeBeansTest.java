/*
 * Drives the asset application's on/off tree and app beans against asset and plusasaonoff rows
 * seeded into the shared database. seed(n) keys every row from n, so each test keeps its own ids.
 * app(n, handler) builds a session, an app bean limited to two platforms, the tree bean and a
 * detail data bean. event and select place a web client event in the session before a bean method
 * runs, and that method reads the event. The tests cover the as-of date, record navigation, paging
 * and node selection, and which kind of position each install or remove action accepts.
 */
package psdi.plusa.webclient.beans.asset;

import static psdi.plusa.HostFixture.sql;
import static org.junit.Assert.assertEquals;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValueData;
import psdi.plusa.HostFixture;
import psdi.plusa.app.plusasa.PlusASAOnOffJobsTest;
import psdi.plusa.mbo.RapHierarchicalMbo;
import psdi.plusa.webclient.beans.common.PlusATreeControlBean;
import psdi.server.MXServer;
import psdi.util.MXSession;
import psdi.webclient.system.beans.AppInstance;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.ControlHandler;
import psdi.webclient.system.controller.SessionContext;
import psdi.webclient.system.controller.WebClientEvent;

/** The asset application's on/off tree: as-of date, navigation, install/remove guards. */
public class PlusAAssetTreeBeansTest
{
    @BeforeClass
    public static void boot() throws Exception
    {
        // Boots through another test class, so both classes share one server and database setup.
        PlusASAOnOffJobsTest.boot();
    }

    static String rows(String query) throws Exception
    {
        // One string per result row, joined by ", "; a single row (20, 2) reads "20 2".
        return String.join(", ", HostFixture.rows(query));
    }

    /** Platform P (n) held A (n+1) in L1 in January and B (n+2) from February; platform Q (n+3) holds C (n+4). */
    static void seed(int n) throws Exception
    {
        // Each of n..n+4 is used as asset id, uid and on/off id at once. A's L1 row closes at the
        // start of February, when B's opens at the same position, so P's child depends on the
        // as-of date.
        sql("insert into asset (assetid, assetuid, assetnum, siteid, orgid, parent) values (" + n + "," + n + ",'P" + n + "','S1','O1',null),"
                + "(" + (n + 1) + "," + (n + 1) + ",'A" + n + "','S1','O1',null),(" + (n + 2) + "," + (n + 2) + ",'B" + n + "','S1','O1','P" + n + "'),"
                + "(" + (n + 3) + "," + (n + 3) + ",'Q" + n + "','S1','O1',null),(" + (n + 4) + "," + (n + 4) + ",'C" + n + "','S1','O1','Q" + n + "')",
            "insert into plusasaonoff (plusasaonoffid, assetid, parentassetid, lcn, alc, position, ontime, offtime, siteid, orgid) values "
                + "(" + n + "," + n + ",null,'L','A',null,TIMESTAMP '2024-01-01 00:00:00',null,'S1','O1'),"
                + "(" + (n + 1) + "," + (n + 1) + "," + n + ",'L1','A','1',TIMESTAMP '2024-01-01 00:00:00',TIMESTAMP '2024-02-01 00:00:00','S1','O1'),"
                + "(" + (n + 2) + "," + (n + 2) + "," + n + ",'L1','A','1',TIMESTAMP '2024-02-01 00:00:00',null,'S1','O1'),"
                + "(" + (n + 3) + "," + (n + 3) + ",null,'L','A',null,TIMESTAMP '2024-01-01 00:00:00',null,'S1','O1'),"
                + "(" + (n + 4) + "," + (n + 4) + "," + (n + 3) + ",'L1','A','1',TIMESTAMP '2024-01-01 00:00:00',null,'S1','O1')");
    }

    /** The asset application over P and Q with the on/off tree and its detail data source (all on/off rows, picked by id). */
    static AppInstance app(int n, ControlHandler handler) throws Exception
    {
        SessionContext sc = new SessionContext(new MXSession(MXServer.getMXServer().getSystemUserInfo()));
        handler.setPropertyValue("selectednodedatasrc", "plusasaonoff_tree_datasrc");
        // This first event fixes the session's current handler, which every later event reuses
        // through getCurrentEventHandler.
        sc.setCurrentEvent(new WebClientEvent("selectnode", "plusasaonoff_tree", null, sc), handler);
        PlusAAssetAppBean bean = new PlusAAssetAppBean();
        AppInstance instance = new AppInstance(sc, "ASSET", "ASSET", bean);
        bean.getMboSet().setWhere("assetid in (" + n + ", " + (n + 3) + ")");
        bean.getMboSet().setOrderBy("assetid");
        // reset makes the next access read the two platforms in assetid order, P (n) then Q (n+3);
        // NEXT and PREVIOUS depend on that order.
        bean.getMboSet().reset();
        // The detail set is unfiltered and holds every on/off row, so a selection can reach any
        // row by its on/off id.
        MboSetRemote detail = HostFixture.set("PLUSASAONOFF");
        instance.addDataBean("plusasaonoff_tree_datasrc", new DataBean()
        {
            protected MboSetRemote getMboSetRemote()
            {
                return detail;
            }
        }, null, null);
        instance.addDataBean("plusasaonoff_tree", new PlusASAOnOffTreeBean(), bean, "PLUSASAONOFF");
        return instance;
    }

    /** The asset numbers of the tree's top row and the children it shows. */
    static String tree(DataBean tree) throws Exception
    {
        RapHierarchicalMbo top = (RapHierarchicalMbo) tree.getMbo();
        top.expandRead();
        List<String> shown = new ArrayList<>();
        MboSetRemote children = (MboSetRemote) top.childSet();
        for (MboRemote c = children.moveFirst(); c != null; c = children.moveNext())
            shown.add(c.getString("assetnum"));
        return top.getString("assetnum") + " " + shown;
    }

    static void event(SessionContext sc, String type, String value, String property) throws Exception
    {
        sc.getRequest().setParameter("property", property);
        sc.setCurrentEvent(new WebClientEvent(type, "plusasaonoff_tree", value, sc), sc.getCurrentEventHandler());
    }

    /** The user picks the tree node of that on/off id. */
    static void select(PlusATreeControlBean control, SessionContext sc, String id) throws Exception
    {
        event(sc, "selectnode", id, "PLUSASAONOFF");
        control.selectnode();
    }

    @Test
    public void theTreeShowsTheAssetAsOfItsDateAndFollowsNavigation() throws Exception
    {
        seed(10);
        ControlHandler handler = new ControlHandler("plusasaonoff_tree");
        AppInstance app = app(10, handler);
        PlusAAssetAppBean bean = (PlusAAssetAppBean) app.getAppBean();
        DataBean tree = app.getDataBean("plusasaonoff_tree");
        SessionContext sc = app.getSessionContext();
        // With no as-of date set, the tree shows the current holder, B10, which took over from A10
        // in February.
        assertEquals("P10 [B10]", tree(tree));

        handler.setPropertyValue("dataattribute", "plusaasofdate");
        // Mid-January falls inside A10's on/off interval, so A10 replaces B10 under P10.
        event(sc, "setvalue", "2024-01-15", null);
        bean.setvalue();
        assertEquals("P10 [A10]", tree(tree));
        List<String> queued = new ArrayList<>();
        for (WebClientEvent e : sc.getQueuedEvents())
            queued.add(e.getType() + " " + e.getValueString());
        assertEquals("[gototab aaa, gototab plusaview, refresh null]", queued.toString());

        bean.now();
        assertEquals("P10 [B10]", tree(tree));

        // Q10 (id 13) follows P10 in assetid order and holds only C10.
        bean.NEXT();
        assertEquals("Q10 [C10]", tree(tree));
        bean.PREVIOUS();
        assertEquals("P10 [B10]", tree(tree));

        // the tree control pages the children of a node and selecting one brings it into the detail data source
        PlusATreeControlBean control = (PlusATreeControlBean) tree;
        // Nodes are keyed by on/off id text: "10" is P10's row, which has one child at the current
        // date.
        assertEquals(1, control.childCount("10"));
        assertEquals("B10", ((MboValueData[][]) control.getPage("10", new String[] {"assetnum"}, 0, 10))[0][0].getData());
        // "12" is B10's on/off row (n+2); afterwards B10 is the current record of both the tree
        // and the detail bean.
        select(control, sc, "12");
        DataBean detail = app.getDataBean("plusasaonoff_tree_datasrc");
        assertEquals("B10 B10", tree.getMbo().getString("assetnum") + " " + detail.getMbo().getString("assetnum"));
        // an id that is no number changes nothing
        event(sc, "selectnode", "x", null);
        assertEquals(1, control.selectnode());
        assertEquals("B10", detail.getMbo().getString("assetnum"));
        // edits of the detail that cannot be saved stop the next selection with the save's message
        detail.getMbo().setFieldFlag("ontime", MboConstants.REQUIRED, true);
        // ontime is marked required and then emptied, so the save that the next selection attempts
        // fails; the check compares the refusal's group/key text.
        detail.getMbo().setValueNull("ontime", MboConstants.NOACCESSCHECK);
        assertEquals("system/null", HostFixture.refusal(() -> select(control, sc, "10")));
    }

    @Test
    public void installAndRemoveStartOnlyFromTheRightKindOfPosition() throws Exception
    {
        // Ids: P20 20, A20 21, B20 22, Q20 23, C20 24; rows 25 and 26 below are non-serialized
        // positions.
        seed(20);
        // non-serialized positions L2 (holding N20) and L3 (empty) under P
        sql("insert into asset (assetid, assetuid, assetnum, siteid, orgid, parent) values (25, 25, 'N20', 'S1', 'O1', 'P20')",
            "insert into plusasaonoff (plusasaonoffid, assetid, parentassetid, lcn, alc, position, nonserialized, ontime, siteid, orgid) values "
                + "(25, 25, 20, 'L2', 'A', '1', 1, TIMESTAMP '2024-01-01 00:00:00', 'S1', 'O1'),"
                + "(26, null, 20, 'L3', 'A', '1', 1, TIMESTAMP '2024-01-01 00:00:00', 'S1', 'O1')");
        AppInstance app = app(20, new ControlHandler("plusasaonoff_tree"));
        PlusAAssetAppBean bean = (PlusAAssetAppBean) app.getAppBean();
        PlusASAOnOffTreeBean control = (PlusASAOnOffTreeBean) app.getDataBean("plusasaonoff_tree");
        SessionContext sc = app.getSessionContext();
        assertEquals("P20 [B20, N20, ]", tree(control));

        // nothing left to save: the detail data source is emptied, so no position is chosen
        assertEquals(true, bean.saveYesNoCheck());
        // With no position chosen, serialized install/remove is refused for the missing on/off
        // record.
        assertEquals("plusaasset/nullSAOnOff", HostFixture.refusal(() -> bean.PLUSAINSRE()));
        select(control, sc, "20");
        // Row 20 is P20's own top position, which has no parent asset.
        assertEquals("plusaasset/nullParentAsset", HostFixture.refusal(() -> bean.PLUSAINSRE()));

        select(control, sc, "22");
        // Row 22 is B20's serialized position: the serialized action returns 2, and the
        // non-serialized one is refused.
        assertEquals(2, bean.PLUSAINSRE());
        assertEquals("plusaasset/notNonSerializedBuildPosition", HostFixture.refusal(() -> bean.PLUSAINRNS()));
        assertEquals("plusaasset/lifeOffsets", HostFixture.refusal(() -> bean.PLUSAEDINR()));
        // The edit action needs the organization variable PLUSAOFFSETS; once it is set, the same
        // call returns 2.
        sql("insert into maxvars (maxvarsid, varname, varvalue, orgid, vartype) values (900, 'PLUSAOFFSETS', '1', 'O1', 'ORG')");
        assertEquals(2, bean.PLUSAEDINR());

        select(control, sc, "25");
        // Row 25 is N20's non-serialized position, so the rules are the reverse of row 22's.
        assertEquals("plusaasset/nonSerializedBuildPosition", HostFixture.refusal(() -> bean.PLUSAINSRE()));
        assertEquals(2, bean.PLUSAINRNS());
        // a non-serialized change queues one transaction on the top asset
        control.installRemoveNonSerialized();
        // The transaction is queued on P20 (asset 20), not on N20, with priority 2.
        assertEquals("20 2", rows("select assetid, priority from plusaantran"));

        select(control, sc, "26");
        // Row 26 has no asset, so the change is refused for a required field left empty.
        assertEquals("assetcatalog/canNotAddforNullRequiredFld", HostFixture.refusal(() -> control.installRemoveNonSerialized()));
    }
}
