/*
 * Exercises a TR from creation as a draft, through the change-status dialog and supersession by
 * another publication, to duplication and deletion. Helpers build drafts through a plain set and
 * reread by id after every save, so each check works on the stored record. Status changes go
 * through the PLUSATRCHGSTATUS dialog set, and raw SQL on the system connection counts rows. Each
 * test uses its own publication code, since the first test shows that a second TR with the same
 * publication and type is refused.
 */
package psdi.plusa.app.plusatr;

import static psdi.plusa.HostFixture.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.BeforeClass;
import org.junit.Test;

import psdi.app.common.virtual.ChangeStatusSet;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.StatefulMboRemote;
import psdi.plusa.HostFixture;
import psdi.server.MXServer;

public class PlusATRJobsTest
{
    @BeforeClass
    public static void boot() throws Exception
    {
        HostFixture.boot();
    }

    /**
     * Returns the single count(*) value. table and where are pasted into the SQL as given, so
     * callers pass literal SQL fragments.
     */
    static int count(String table, String where) throws Exception
    {
        try (Statement st = MXServer.getMXServer().getSystemConnection().createStatement();
             ResultSet rs = st.executeQuery("select count(*) from " + table + " where " + where))
        {
            rs.next();
            return rs.getInt(1);
        }
    }

    /** A saved draft TR, read again. */
    static MboRemote draft(String publication) throws Exception
    {
        MboSetRemote trs = HostFixture.set("PLUSATR");
        MboRemote tr = trs.add();
        tr.setValue("publication", publication);
        tr.setValue("type", "SB");
        tr.setValue("title", "Inspect " + publication);
        trs.save();
        // The new key is read after the save and the record is fetched again, so the caller sees
        // stored defaults such as the DRAFT status.
        return reread(tr.getLong("plusatrid"));
    }

    static MboRemote reread(long id) throws Exception
    {
        MboSetRemote trs = HostFixture.set("PLUSATR");
        trs.setWhere("plusatrid = " + id);
        return trs.getMbo(0);
    }

    /** The change-status dialog over a TR, run as the host runs it. */
    static void changeStatus(MboRemote tr, String status) throws Exception
    {
        // The dialog set is opened as the $CHGSTATUS relationship with no where clause. One added
        // row carries the target status, and execute applies it, throwing when the transition is
        // not allowed.
        MboSetRemote dialog = tr.getMboSet("$CHGSTATUS", "PLUSATRCHGSTATUS", "");
        MboRemote change = dialog.add();
        change.setValue("status", status);
        ((ChangeStatusSet) dialog).execute();
    }

    @Test
    public void aNewTrIsADraftWhoseFieldsFreezeOnceActiveAndADuplicateIsRefused() throws Exception
    {
        MboRemote tr = draft("P1");
        assertEquals("DRAFT", tr.getString("status"));
        // A DRAFT's fields are still editable, unlike after activation below.
        tr.setValue("title", "Inspect again");
        MboSetRemote again = HostFixture.set("PLUSATR");
        MboRemote twin = again.add();
        twin.setValue("publication", "P1");
        twin.setValue("type", "SB");
        // This has the same publication and type as the saved P1 draft, so the save is refused as
        // a duplicate key.
        assertEquals("system/duplicatekey", HostFixture.refusal(again::save));

        changeStatus(tr, "ACTIVE");
        MboRemote active = reread(tr.getLong("plusatrid"));
        assertEquals("ACTIVE", active.getString("status"));
        assertEquals("access/fieldreadonly", HostFixture.refusal(() -> active.setValue("title", "x")));
        // Once the TR is ACTIVE, child catalog and event rows can no longer be added either.
        assertEquals("plusatr/cannotAddRow", HostFixture.refusal(() -> active.getMboSet("PLUSATRCAT").add()));
        assertEquals("plusatr/cannotAddRow", HostFixture.refusal(() -> active.getMboSet("PLUSATREVENT").add()));
    }

    @Test
    public void theStatusDialogFollowsTheLifecycleAndKeepsAHistory() throws Exception
    {
        MboRemote tr = draft("P2");
        long id = tr.getLong("plusatrid");
        // The path taken is DRAFT to ACTIVE to INACTIVE to ACTIVE. Going from DRAFT straight to
        // INACTIVE, or from INACTIVE back to DRAFT, is refused.
        assertEquals("contract/invalidstatuschange", HostFixture.refusal(() -> changeStatus(reread(id), "INACTIVE")));
        changeStatus(reread(id), "ACTIVE");
        changeStatus(reread(id), "INACTIVE");
        assertEquals("contract/invalidstatuschange", HostFixture.refusal(() -> changeStatus(reread(id), "DRAFT")));
        changeStatus(reread(id), "ACTIVE");
        assertEquals("ACTIVE", reread(id).getString("status"));
        // There are three history rows, one per accepted change; the two refused changes add none.
        assertEquals(3, count("plusatrstatus", "plusatrid = " + id));
        assertEquals(1, count("plusatrstatus", "plusatrid = " + id + " and status = 'INACTIVE' and changeby is not null"));
    }

    @Test
    public void aSupersedingPublicationSupersedesTheTrAndClearingItMakesItActiveAgain() throws Exception
    {
        MboRemote newer = draft("P3-B");
        changeStatus(newer, "ACTIVE");
        MboRemote older = draft("P3-A");
        changeStatus(older, "ACTIVE");
        long id = older.getLong("plusatrid");

        MboRemote a = reread(id);
        // The supersedingpub lookup must offer only other ACTIVE TRs, which is why both drafts are
        // activated first.
        MboSetRemote offered = a.getList("supersedingpub");
        for (MboRemote o = offered.moveFirst(); o != null; o = offered.moveNext())
            assertTrue(o.getString("status").equals("ACTIVE") && o.getLong("plusatrid") != id);
        assertFalse(offered.isEmpty());
        a.setValue("supersededby", newer.getLong("plusatrid"));
        a.setValue("supersedingpub", "P3-B");
        a.getThisMboSet().save();
        MboRemote superseded = reread(id);
        assertEquals("SUPERSEDED", superseded.getString("status"));
        assertEquals("P3-B", superseded.getString("supersedingpub"));
        // A SUPERSEDED TR cannot be pushed back to ACTIVE through the dialog.
        assertEquals("contract/invalidstatuschange", HostFixture.refusal(() -> changeStatus(reread(id), "ACTIVE")));

        // Clearing the publication clears supersededby at once, before any save, and the saved
        // record returns to ACTIVE.
        superseded.setValueNull("supersedingpub");
        assertTrue(superseded.isNull("supersededby"));
        superseded.getThisMboSet().save();
        assertEquals("ACTIVE", reread(id).getString("status"));
    }

    @Test
    public void deletingADraftTrTakesItsRowsAlongAndADuplicateCopiesThem() throws Exception
    {
        MboRemote tr = draft("P4");
        long id = tr.getLong("plusatrid");
        // The catalog and model rows the children point at are inserted directly; their ids 41 and
        // 42 are reused as catid and modelid below.
        sql("insert into plusacacat (plusacacatid, item, part) values (41, 'C41', 'C41')");
        MboRemote cat = tr.getMboSet("PLUSATRCAT").add();
        cat.setValue("catid", 41L);
        cat.setValue("item", "C41");
        cat.setValue("srexpression", "S1..S9");
        tr.getMboSet("PLUSATREVENT").add().setValue("description", "once");
        sql("insert into plusacmmodel (plusacmmodelid, model) values (42, 'M42')");
        MboRemote model = tr.getMboSet("PLUSATRMODEL").add();
        model.setValue("modelid", 42L);
        model.setValue("model", "M42");
        tr.getMboSet("DOCLINKS").add().setValue("document", "sb.pdf");
        tr.getThisMboSet().save();

        // A duplicate starts as a DRAFT with no publication, so one is set before saving.
        MboRemote copy = reread(id).duplicate();
        assertEquals("DRAFT", copy.getString("status"));
        assertTrue(copy.isNull("publication"));
        copy.setValue("publication", "P4-COPY");
        copy.getThisMboSet().save();
        long copyId = copy.getLong("plusatrid");
        // Every child kind is copied under the new trid, but the catalog row's srexpression is not
        // carried over.
        assertEquals(1, count("plusatrcat", "catid = 41 and srexpression is null and trid = " + copyId));
        assertEquals(1, count("plusatrevent", "description = 'once' and trid = " + copyId));
        assertEquals(1, count("plusatrmodel", "modelid = 42 and trid = " + copyId));
        assertEquals(1, count("doclinks", "document = 'sb.pdf' and ownertable = 'PLUSATR' and ownerid = " + copyId));

        MboRemote doomed = reread(id);
        doomed.delete();
        doomed.getThisMboSet().save();
        // Deleting the draft also removes its catalog and event rows.
        assertEquals(0, count("plusatr", "plusatrid = " + id));
        assertEquals(0, count("plusatrcat", "trid = " + id));
        assertEquals(0, count("plusatrevent", "trid = " + id));

        changeStatus(reread(copyId), "ACTIVE");
        // An ACTIVE TR refuses deletion outright.
        assertEquals("plusatr/cannotDeleteActive", HostFixture.refusal(() -> reread(copyId).delete()));
    }
}
