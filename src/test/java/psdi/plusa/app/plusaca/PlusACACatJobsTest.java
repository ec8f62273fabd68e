/*
 * Exercises catalog entries through the host fixture. Each test saves entries with entry(), reads
 * them back by id so checks see stored state, and seeds related tables (companies, configurations,
 * assets, PMs, items, builds) with raw SQL to put an entry into the state under test. The checks
 * cover derived item names and duplicate and required-field refusals, and the part locking once a
 * configuration uses an entry. They also cover cascading and refused deletes, and duplicates
 * copying child rows. The remaining checks cover serial ranges normalized against the serial
 * format, rule ticking, master PM links, rotating items, end-item status and the lists offered
 * under an asset.
 */
package psdi.plusa.app.plusaca;

import static psdi.plusa.HostFixture.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Statement;

import org.junit.BeforeClass;
import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.plusa.HostFixture;
import psdi.server.MXServer;
import psdi.util.MXException;

public class PlusACACatJobsTest
{
    /**
     * Boots the host fixture once for the whole class, before any test runs.
     */
    @BeforeClass
    public static void boot() throws Exception
    {
        HostFixture.boot();
    }

    /** A saved catalog entry, read again. */
    static MboRemote entry(String part, String rev, String serialFormat) throws Exception
    {
        MboSetRemote cats = HostFixture.set("PLUSACACAT");
        MboRemote cat = cats.add();
        cat.setValue("part", part);
        cat.setValue("rev", rev);
        cat.setValue("serialformat", serialFormat);
        cats.save();
        // Saving assigns the key, and reading back by it returns the stored row, so derived fields
        // such as item are those the save actually wrote.
        return reread(cat.getLong("plusacacatid"));
    }

    /**
     * Opens a fresh PLUSACACAT set narrowed to one id by a concatenated where clause, and returns
     * its first row.
     */
    static MboRemote reread(long id) throws Exception
    {
        MboSetRemote cats = HostFixture.set("PLUSACACAT");
        cats.setWhere("plusacacatid = " + id);
        return cats.getMbo(0);
    }

    @Test
    public void anEntryTakesItsItemFromPartAndRevAndItsPartLocksOnceAConfigurationUsesIt() throws Exception
    {
        MboRemote cat = entry("A100", "B", null);
        // Item is derived from part and rev as "part [rev]": A100 and B give "A100 [B]", and with
        // no rev the item is the part alone, as the A200 check shows.
        assertEquals("A100 [B]", cat.getString("item"));
        assertEquals("A200", entry("A200", null, null).getString("item"));

        MboSetRemote again = HostFixture.set("PLUSACACAT");
        again.add().setValue("part", "A100");
        again.getMbo(0).setValue("rev", "B");
        // A second company-less entry with the same part and rev is refused at save as a duplicate
        // key.
        assertEquals("system/duplicatekey", HostFixture.refusal(again::save));
        // the same part and rev under a company is another entry
        sql("insert into companies (companiesid, company) values (1, 'ACME')");
        MboSetRemote acme = HostFixture.set("PLUSACACAT");
        acme.add().setValue("part", "A100");
        acme.getMbo(0).setValue("rev", "B");
        acme.getMbo(0).setValue("companiesid", 1L);
        acme.getMbo(0).setValue("company", "ACME");
        acme.save();
        // Both the company-less entry and the ACME one carry the item "A100 [B]", so exactly two
        // rows match.
        assertEquals(2, count("plusacacat", "item = 'A100 [B]'"));

        MboSetRemote empty = HostFixture.set("PLUSACACAT");
        empty.add().setValue("description", "no part");
        // Stays null if the save goes through, and the assertion below then fails on it.
        MXException refused = null;
        try
        {
            empty.save();
        }
        catch (MXException e)
        {
            refused = e;
        }
        // The refusal names the missing attribute as its first parameter, so the group, key and
        // parameter are joined into one string to compare.
        assertEquals("system/null PART", refused.getErrorGroup() + "/" + refused.getErrorKey() + " " + refused.getParameters()[0]);

        // A configuration row pointing at the entry makes its part read-only, and the entry is
        // read again so the check sees that row.
        sql("insert into plusacmconfig (plusacmconfigid, catid) values (1, " + cat.getLong("plusacacatid") + ")");
        MboRemote used = reread(cat.getLong("plusacacatid"));
        assertEquals("access/fieldreadonly", HostFixture.refusal(() -> used.setValue("part", "A101")));
    }

    /**
     * Counts rows with raw SQL on the server's system connection, bypassing the business objects,
     * so tests see what saves, deletes and cascades wrote; table and where are pasted into the
     * query text.
     */
    static int count(String table, String where) throws Exception
    {
        try (Statement st = MXServer.getMXServer().getSystemConnection().createStatement();
             java.sql.ResultSet rs = st.executeQuery("select count(*) from " + table + " where " + where))
        {
            // A count(*) with no grouping yields exactly one row, so next() is called once without
            // a check.
            rs.next();
            return rs.getInt(1);
        }
    }

    @Test
    public void deletingAnEntryCascadesToItsRangesAndLinksAndADuplicateCopiesThem() throws Exception
    {
        MboRemote cat = entry("D100", null, null);
        long id = cat.getLong("plusacacatid");
        // A serial range and a master PM link are added as child rows; the link's own set is saved
        // first, then the entry's set.
        cat.getMboSet("PLUSACACATSR").add().setValue("srexpression", "S1..S9");
        sql("insert into masterpm (masterpmid, masterpmnum) values (20, 'MPM-20')");
        MboRemote link = cat.getMboSet("PLUSACAXMASTERPM").add();
        link.setValue("masterpmid", 20L);
        link.getThisMboSet().save();
        cat.getThisMboSet().save();

        // Duplicating the read-back entry and changing rev to C gives a new entry "D100 [C]" whose
        // range and link rows are copied under the new id.
        MboRemote copy = reread(id).duplicate();
        copy.setValue("rev", "C");
        copy.getThisMboSet().save();
        long copyId = copy.getLong("plusacacatid");
        assertEquals("D100 [C]", copy.getString("item"));
        assertEquals(1, count("plusacacatsr", "srexpression = 'S1..S9' and catid = " + copyId));
        assertEquals(1, count("plusacaxmasterpm", "masterpmid = 20 and catid = " + copyId));

        // An applicability row references the entry through ry2, and the delete below must remove
        // it along with the range and link rows.
        sql("insert into plusacmapple (plusacmappleid, appletype, ry2) values (1, 'C1', " + id + ")");
        MboRemote doomed = reread(id);
        // delete() only marks the row; the save that follows writes the delete and its cascade.
        doomed.delete();
        doomed.getThisMboSet().save();
        assertEquals(0, count("plusacacat", "plusacacatid = " + id));
        assertEquals(0, count("plusacacatsr", "catid = " + id));
        assertEquals(0, count("plusacaxmasterpm", "catid = " + id));
        assertEquals(0, count("plusacmapple", "ry2 = " + id));

        sql("insert into asset (assetid, assetuid, assetnum, plusacatid) values (1, 1, 'AS1', " + copyId + ")");
        // An asset naming the copy as its catalog entry blocks its delete with assetExists at
        // delete() time, before any save.
        assertEquals("plusaca/assetExists", HostFixture.refusal(() -> reread(copyId).delete()));
        MboRemote configured = entry("D200", null, null);
        sql("insert into plusacmconfig (plusacmconfigid, catid) values (2, " + configured.getLong("plusacacatid") + ")");
        // A configuration that references an entry blocks its delete with cmConfigExists.
        assertEquals("plusaca/cmConfigExists", HostFixture.refusal(() -> reread(configured.getLong("plusacacatid")).delete()));
    }

    @Test
    public void serialRangesFollowTheSerialFormatAndAreWrittenInOrder() throws Exception
    {
        MboRemote cat = entry("S100", null, "A9");
        MboRemote range = cat.getMboSet("PLUSACACATSR").add();
        // The expression is rewritten when set: the reversed A5..A1 becomes A1..A5, and A3 already
        // lies inside it, so only A1..A5 remains.
        range.setValue("srexpression", "A5..A1,A3");
        assertEquals("A1..A5", range.getString("srexpression"));
        // A01 and a semicolon separator are both refused with the same format key.
        assertEquals("plusaca/invalidSRExpressionFormat", HostFixture.refusal(() -> range.setValue("srexpression", "A01")));
        assertEquals("plusaca/invalidSRExpressionFormat", HostFixture.refusal(() -> range.setValue("srexpression", "A1;A2")));
        cat.getThisMboSet().save();
        cat.setValue("serialformat", "A99");
        // The saved range no longer fits once the format becomes A99, and this surfaces at save,
        // not when the format is set.
        assertEquals("plusaca/invalidSRExpressionFormat", HostFixture.refusal(cat.getThisMboSet()::save));

        // Malformed formats are refused when set, each kind with its own key: a trailing dot, a
        // double dot, and AB9.
        assertEquals("plusaca/invalidSerialFormatDot", HostFixture.refusal(() -> cat.setValue("serialformat", "AA9.")));
        assertEquals("plusaca/invalidSerialFormatDots", HostFixture.refusal(() -> cat.setValue("serialformat", "A..9")));
        assertEquals("plusaca/invalidSerialFormat", HostFixture.refusal(() -> cat.setValue("serialformat", "AB9")));

        // a range too long for its column is refused, not dropped
        MboRemote free = entry("S101", null, null);
        // Builds "A1,A3,...,A199": 100 odd serials, 444 characters, none inside another's range,
        // so nothing folds away.
        StringBuilder many = new StringBuilder("A1");
        for (int i = 3; i < 200; i += 2)
            many.append(",A").append(i);
        // With no serial format on this entry the expression is accepted when set, and only the
        // save hits the column's limit.
        free.getMboSet("PLUSACACATSR").add().setValue("srexpression", many.toString());
        assertEquals("system/sql", HostFixture.refusal(free.getThisMboSet()::save));
    }

    @Test
    public void tickingRulePositiveOnAPositionRangeWritesTheApplicabilityRule() throws Exception
    {
        MboRemote cat = entry("R100", null, null);
        long catId = cat.getLong("plusacacatid");
        cat.getMboSet("PLUSACACATSR").add().setValue("srexpression", "S1..S5");
        cat.getThisMboSet().save();
        // A build node 5 for build item 50 and a cross-reference from item 50 to the entry make
        // the entry's range appear as a position range under build 5.
        sql("insert into plusacmbuild (plusacmbuildid, builditemid, revisioncontext, indicator) values (5, 50, 0, 'I')");
        sql("insert into plusacmxcat (plusacmxcatid, builditemid, catid) values (5, 50, " + catId + ")");

        MboSetRemote builds = HostFixture.set("PLUSACMBUILD");
        builds.setWhere("plusacmbuildid = 5");
        // The position-range row carries the catalog range's id as plusacacatsrid, used in the
        // count below.
        MboRemote range = builds.getMbo(0).getMboSet("PLUSACMPOSITIONSR").getMbo(0);
        assertFalse(range.getBoolean("rulepositive"));
        range.setValue("rulepositive", true);
        // Ticking rulepositive writes at once, with no save: one XE applicability row linking the
        // range (rx1) and build 5 (ry1) with rulepositive 1.
        assertEquals(1, count("plusacmapple", "appletype = 'XE' and rx1 = " + range.getLong("plusacacatsrid") + " and ry1 = 5 and rulepositive = 1"));

        builds = HostFixture.set("PLUSACMBUILD");
        builds.setWhere("plusacmbuildid = 5");
        // A fresh read of build 5 shows the tick, taken from that applicability row.
        assertTrue(builds.getMbo(0).getMboSet("PLUSACMPOSITIONSR").getMbo(0).getBoolean("rulepositive"));
    }

    @Test
    public void anEntryLinksToAMasterPmOnceAndRemovingTheLinkStopsItsPms() throws Exception
    {
        MboRemote cat = entry("M100", null, null);
        sql("insert into masterpm (masterpmid, masterpmnum) values (10, 'MPM-10')");
        sql("insert into asset (assetid, assetuid, assetnum, plusacatid) values (2, 2, 'AS2', " + cat.getLong("plusacacatid") + ")");
        // Master PM MPM-10, an asset AS2 of the entry, and an ACTIVE PM on AS2 made from MPM-10.
        sql("insert into pm (pmuid, pmnum, assetnum, masterpm, status) values (30, 'PM30', 'AS2', 'MPM-10', 'ACTIVE')");
        MboSetRemote links = cat.getMboSet("PLUSACAXMASTERPM");
        MboRemote link = links.add();
        link.setValue("masterpmid", 10L);
        link.setValue("masterpmnum", "MPM-10");
        // A link added through the entry's relationship takes the entry's id as its catid.
        assertEquals(cat.getLong("plusacacatid"), link.getLong("catid"));
        MboRemote twice = links.add();
        twice.setValue("masterpmid", 10L);
        // A second link to the same master PM is refused when its number is set, before any save;
        // it is deleted so the save below goes through.
        assertEquals("system/duplicatekey", HostFixture.refusal(() -> twice.setValue("masterpmnum", "MPM-10")));
        twice.delete();
        cat.getThisMboSet().save();

        MboRemote saved = reread(cat.getLong("plusacacatid")).getMboSet("PLUSACAXMASTERPM").getMbo(0);
        assertEquals("MPM-10", saved.getString("masterpmnum"));
        saved.getThisMboSet().getMbo(0).delete();
        saved.getThisMboSet().save();
        // Deleting the saved link sets the PM made from that master PM on the entry's asset to
        // INACTIVE and removes the link row.
        assertEquals(1, count("pm", "pmuid = 30 and status = 'INACTIVE'"));
        assertEquals(0, count("plusacaxmasterpm", "masterpmid = 10"));
    }

    @Test
    public void anEntryTakesARotatingItemAndHandsItsNumberToItsAssets() throws Exception
    {
        MboRemote cat = entry("I100", null, null);
        sql("insert into item (itemid, itemnum, rotating, itemsetid) values (7, 'R-1', 1, 'IS1')");
        sql("insert into asset (assetid, assetuid, assetnum, plusacatid) values (3, 3, 'AS3', " + cat.getLong("plusacacatid") + ")");
        // Item 7 is rotating in item set IS1, asset AS3 belongs to the entry, and the itemnum list
        // offers one item.
        assertEquals(1, cat.getMboValue("itemnum").getList().count());
        cat.setValue("itemid", 7L);
        cat.setValue("itemnum", "R-1");
        cat.getThisMboSet().save();
        // Saving the chosen item copies its number R-1 onto the entry's asset.
        assertEquals(1, count("asset", "assetid = 3 and itemnum = 'R-1'"));
        MboRemote again = reread(cat.getLong("plusacacatid"));
        assertEquals("R-1", again.getString("itemnum"));
        assertEquals(1, again.getMboSet("ITEM").getMbo(0).getList("itemnum").count());

        MboRemote other = entry("I200", null, null);
        other.setValue("itemid", 99L);
        // An unknown itemnum is refused as notvalid, and the refusal leaves itemid null, although
        // 99 was set just before.
        assertEquals("system/notvalid", HostFixture.refusal(() -> other.setValue("itemnum", "NONE")));
        assertTrue(other.isNull("itemid"));
        ((PlusACACat) other).addToItemMaster();
        other.getThisMboSet().save();
        assertEquals(1, count("item", "itemnum = 'I200' and rotating = 1 and itemid = " + other.getLong("itemid")));
        MboRemote taken = entry("R-1", null, null);
        taken.setValue("itemsetid", "IS1");
        // An entry whose item R-1 already exists in item set IS1 is refused with duplicateItem.
        assertEquals("plusaca/duplicateItem", HostFixture.refusal(((PlusACACat) taken)::addToItemMaster));
    }

    @Test
    public void anEntryIsAnEndItemWhenABuildOfItsItemIsMarkedE() throws Exception
    {
        MboRemote cat = entry("E100", null, null);
        assertFalse(((PlusACACatRemote) cat).isEndItem());
        sql("insert into plusacmbuild (plusacmbuildid, builditemid, indicator) values (6, 60, 'E')");
        sql("insert into plusacmxcat (plusacmxcatid, builditemid, catid) values (6, 60, " + cat.getLong("plusacacatid") + ")");
        // The same object, not read again, turns into an end item once a build with indicator E
        // has a build item cross-referenced to the entry.
        assertTrue(((PlusACACatRemote) cat).isEndItem());
    }

    @Test
    public void underAnAssetAnEntryListsEntriesForItsItemAndItsMakerIsACompanyOfItsOrganization() throws Exception
    {
        MboRemote cat = entry("K100", null, null);
        long id = cat.getLong("plusacacatid");
        // Companies ACME and BOLT belong to O1 and OTHER to O2; the entry is made by ACME, and
        // asset AS4 in O1 belongs to the entry.
        sql("insert into companies (companiesid, company, orgid) values (1, 'ACME', 'O1'), (2, 'BOLT', 'O1'), (3, 'OTHER', 'O2')",
            "update plusacacat set companiesid = 1 where plusacacatid = " + id,
            "insert into asset (assetid, assetuid, assetnum, orgid, plusacatid) values (4, 4, 'AS4', 'O1', " + id + ")");
        MboSetRemote assets = HostFixture.set("ASSET");
        assets.setWhere("assetid = 4");
        MboRemote shown = assets.getMbo(0).getMboSet("PLUSACACAT").getMbo(0);
        // Reached through the asset, the item list offers every catalog row, so its size equals a
        // count over the whole table.
        assertEquals(count("plusacacat", "1 = 1"), shown.getList("item").count());
        shown.setValue("item", "K100-X");

        MboRemote maker = shown.getMboSet("COMPANIES").getMbo(0);
        // The maker must be a company of the asset's organization: OTHER in O2 is refused, while
        // BOLT in O1 is accepted below.
        assertEquals("system/notvalid", HostFixture.refusal(() -> maker.setValue("company", "OTHER")));
        maker.setValue("company", "BOLT");
    }
}
