/*
 * Exercises new-asset records in PLUSANEWASSET against a booted host: their defaults on add, their
 * save-time checks, duplicate and delete, field lookups and read-only rules, meters built from
 * master PMs, and status changes. The class setup runs once and builds one model with a
 * configuration and a build through PlusACMFixture, plus SQL rows for an existing asset, meters, a
 * location and master PMs. It keeps the catalogue, build and configuration ids in static fields
 * that the tests set on their records. Each test starts from newAsset with its own asset number.
 * Refusals are compared as the group/key string that HostFixture.refusal gives back for the
 * refused call.
 */
package psdi.plusa.app.plusanewas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.plusa.HostFixture;
import psdi.plusa.app.plusacm.PlusACMFixture;
import psdi.plusa.webclient.beans.plusanewas.PlusANewAssetAppBean;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXSession;
import psdi.webclient.system.beans.AppInstance;
import psdi.webclient.system.controller.SessionContext;
import psdi.webclient.system.controller.WebClientEvent;

/** New assets: create, save, delete, duplicate, their fields, meters and status. */
public class PlusANewAssetJobsTest
{
    /**
     * Filled once by boot and read by every test; cat is also the CATID under which the master PMs
     * are linked, so meters can be derived from it.
     */
    private static long cat, build, config;

    @BeforeClass
    public static void boot() throws Exception
    {
        // The host must be up before any fixture or SQL call below.
        HostFixture.boot();
        // Model M1 with configuration V1; its end item's catalogue has master PMs MP1 (HOURS, CYCLES) and MP2 (HOURS)
        MboRemote model = PlusACMFixture.newModel("M1", "1");
        // The catalogue id comes from the model's first configuration row, and the
        // PLUSACAXMASTERPM rows below use it.
        cat = model.getMboSet("PLUSACMCONFIG").getMbo(0).getLong("catid");
        config = PlusACMFixture.variation(model, "V1").getUniqueIDValue();
        build = PlusACMFixture.build(model, "L").getUniqueIDValue();
        // MASTERPMMETER joins on MASTERPMNUM, so MP1 brings HOURS and CYCLES and MP2 brings HOURS
        // a second time; ASSET A1 and LOCATIONS HANGAR serve the existing-asset and location
        // checks.
        HostFixture.sql("insert into ASSET (ASSETID, ASSETNUM, SITEID, ORGID) values (1, 'A1', 'S1', 'O1')",
            "insert into METER (METERID, METERNAME, METERTYPE) values (1, 'HOURS', 'CONTINUOUS'), (2, 'CYCLES', 'CONTINUOUS')",
            "insert into LOCATIONS (LOCATIONSID, LOCATION, SITEID) values (1, 'HANGAR', 'S1')",
            "insert into PLUSACAXMASTERPM (PLUSACAXMASTERPMID, CATID, MASTERPMID) values (1, " + cat + ", 41), (2, " + cat + ", 42)",
            "insert into MASTERPM (MASTERPMID, MASTERPMNUM) values (41, 'MP1'), (42, 'MP2')",
            "insert into MASTERPMMETER (MASTERPMMETERID, MASTERPMNUM, METERNAME) values (1, 'MP1', 'HOURS'), (2, 'MP1', 'CYCLES'), (3, 'MP2', 'HOURS')");
    }

    /**
     * Returns the set rather than the record so callers can save it; the new record is row 0 and
     * already has a site and asset number.
     */
    private static MboSetRemote newAsset(String assetnum) throws Exception
    {
        MboSetRemote set = HostFixture.set("PLUSANEWASSET");
        MboRemote na = set.add();
        na.setValue("siteid", "S1");
        na.setValue("assetnum", assetnum);
        return set;
    }

    @Test
    public void aNewAssetIsCreatedSavedDuplicatedAndDeleted() throws Exception
    {
        MboSetRemote set = newAsset("AC1");
        MboRemote na = set.getMbo(0);
        // Adding a record gives it status DRAFT and a receipt date without the test setting
        // either.
        assertEquals("DRAFT", na.getString("status"));
        assertFalse(na.isNull("receiptdate"));
        // Prefix "ACX1234" (7 characters) with suffix "100000" (6) is refused on save, while the
        // same prefix with "100" (3) saves further on.
        na.setValue("assetprefix", "ACX1234");
        na.setValue("assetsuffix", "100000");
        assertEquals("plusanewas/assetlengthoverflow", HostFixture.refusal(set::save));
        na.setValue("assetsuffix", "100");
        // "SERIAL-PREFIX" (13 characters) with "1000" is refused, and "SN" with "1000" gets past
        // this check.
        na.setValue("serialprefix", "SERIAL-PREFIX");
        na.setValue("serialsuffix", "1000");
        assertEquals("plusanewas/seriallengthoverflow", HostFixture.refusal(set::save));
        na.setValue("serialprefix", "SN");
        // One day (86400000 ms) past the server date is refused as a future receipt date.
        na.setValue("receiptdate", new Date(MXServer.getMXServer().getDate().getTime() + 86400000L));
        assertEquals("plusanewas/receiptdate", HostFixture.refusal(set::save));
        na.setValue("receiptdate", MXServer.getMXServer().getDate());
        // A meter row is added so that duplicate has a child record to carry over.
        na.getMboSet("PLUSANEWASSETMETER").add().setValue("metername", "HOURS");
        set.save();

        // The copy loses its asset number and created flag but keeps the prefix and meters, and
        // its meter's newassetid points at the copy's own id, not the source's.
        MboRemote copy = na.duplicate();
        assertTrue(copy.isNull("assetnum"));
        assertFalse(copy.getBoolean("assetcreated"));
        assertEquals("ACX1234", copy.getString("assetprefix"));
        assertEquals("HOURS", copy.getMboSet("PLUSANEWASSETMETER").getMbo(0).getString("metername"));
        assertEquals(copy.getLong("plusanewassetid"), copy.getMboSet("PLUSANEWASSETMETER").getMbo(0).getLong("newassetid"));
        // An asset number is needed again before save because duplicate cleared it.
        copy.setValue("assetnum", "AC2");
        set.save();

        // After the copy is deleted and saved, no row in PLUSANASSETMETER still refers to its id.
        copy.delete();
        set.save();
        MboSetRemote meters = HostFixture.set("PLUSANASSETMETER");
        meters.setWhere("newassetid = " + copy.getLong("plusanewassetid"));
        assertTrue(meters.isEmpty());
    }

    @Test
    public void theItemModelExistingAssetLocationAndSuffixesAreChecked() throws Exception
    {
        MboSetRemote set = newAsset("AC3");
        MboRemote na = set.getMbo(0);
        // The model list is refused while no catalogue item is set.
        assertEquals("plusanewas/cmitemempty", HostFixture.refusal(() -> na.getList("model")));
        // Setting catid and item makes model editable and limits its list to the single variation
        // V1.
        na.setValue("catid", cat);
        na.setValue("item", "M1");
        assertFalse(na.getMboValue("model").isFlagSet(MboConstants.READONLY));
        MboSetRemote models = na.getList("model");
        assertEquals(1, models.count());
        assertEquals("V1", models.getMbo(0).getString("variation"));
        na.setValue("buildid", build);
        na.setValue("configid", config);
        // Setting model and then clearing it also clears the build set just before.
        na.setValue("model", "M1");
        na.setValue("model", "");
        assertTrue(na.isNull("buildid"));

        // Once an existing asset is chosen, assetnum turns read-only.
        na.setValue("existingassetid", 1L);
        na.setValue("existassetnum", "A1");
        assertTrue(na.getMboValue("assetnum").isFlagSet(MboConstants.READONLY));
        na.setValue("location", "HANGAR");
        // An unknown location fails the standard validation.
        assertEquals("system/notvalid", HostFixture.refusal(() -> na.setValue("location", "NOWHERE")));
        // Suffixes must be whole numbers, so "12a" and "A7" are refused as they are set.
        assertEquals("plusanewas/assetsuffixnotint", HostFixture.refusal(() -> na.setValue("assetsuffix", "12a")));
        assertEquals("plusanewas/serialsuffixnotint", HostFixture.refusal(() -> na.setValue("serialsuffix", "A7")));
    }

    @Test
    public void metersComeOnceEachFromTheMasterPMsOfTheBuild() throws Exception
    {
        // Build and configuration are saved so the application bean can load this record by its
        // asset number.
        MboSetRemote set = newAsset("AC4");
        MboRemote na = set.getMbo(0);
        na.setValue("catid", cat);
        na.setValue("buildid", build);
        na.setValue("configid", config);
        set.save();

        // The bean runs in a system-user session inside an app instance, and the call is made
        // inside a web client event, as the host would make it.
        SessionContext sc = new SessionContext(new MXSession(MXServer.getMXServer().getSystemUserInfo()));
        PlusANewAssetAppBean bean = new PlusANewAssetAppBean();
        new AppInstance(sc, "plusanewas", "PLUSANEWASSET", bean);
        bean.initializeApp();
        bean.getMboSet().setWhere("assetnum = 'AC4'");
        bean.reset();
        sc.setCurrentEvent(new WebClientEvent("createMeters", "plusanewas", null, sc), null);
        bean.createMeters();
        MboSetRemote meters = bean.getMbo().getMboSet("PLUSANEWASSETMETER");
        // MP1 gives HOURS and CYCLES and MP2 gives HOURS again, so two meters result, not three;
        // the first starts with anchor count 0 and copies to the end item.
        assertEquals(2, meters.count());
        assertEquals(0, meters.getMbo(0).getDouble("anchorcount"), 0);
        assertTrue(meters.getMbo(0).getBoolean("copytoenditem"));
        // The bean reports success as an MXApplicationException carried by the first queued event.
        assertEquals("plusanewas/assetmeterscreated",
            ((MXApplicationException) sc.getQueuedEvents().get(0).getValue()).getErrorGroup() + "/"
                + ((MXApplicationException) sc.getQueuedEvents().get(0).getValue()).getErrorKey());
        bean.save();
        MboSetRemote again = HostFixture.set("PLUSANEWASSET");
        again.setWhere("assetnum = 'AC4'");
        ((PlusANewAssetRemote) again.getMbo(0)).createMeters();
        assertEquals(2, again.getMbo(0).getMboSet("PLUSANEWASSETMETER").count());
    }

    @Test
    public void theStatusMovesByTheMatrixAndLocksTheFields() throws Exception
    {
        MboSetRemote set = newAsset("AC5");
        // 0.9 s into a second, so that a stored date rounded to the second would come out ahead of it
        Date now = new Date(MXServer.getMXServer().getDate().getTime() / 1000 * 1000 - 100);
        // The status date is written without checks so the stored value is exactly now.
        set.getMbo(0).setValue("statusdate", now, MboConstants.NOACCESSCHECK | MboConstants.NOVALIDATION_AND_NOACTION);
        set.save();
        PlusANewAsset na = (PlusANewAsset) set.getMbo(0);
        // DRAFT to DRAFT is not a move the status matrix allows.
        assertEquals("plusanewas/invalidstatuschange", HostFixture.refusal(() -> na.changeStatus("DRAFT", now, "")));
        // A status date one day before the stored status date is refused.
        assertEquals("plusanewas/statusdate",
            HostFixture.refusal(() -> na.changeStatus("ACTIVE", new Date(now.getTime() - 86400000L), "")));
        // Status is put straight to DRAFT without validation so the next call makes the DRAFT to
        // ACTIVE move.
        set.getMbo(0).setValue("status", "DRAFT", MboConstants.NOACCESSCHECK | MboConstants.NOVALIDATION_AND_NOACTION);
        na.changeStatus("ACTIVE", now, "ready");
        set.save();
        // An active record refuses to build meters and refuses deletion.
        assertEquals("plusanewas/statusexception", HostFixture.refusal(na::createMeters));
        assertEquals("plusanewas/cannotDeleteActive", HostFixture.refusal(() -> na.delete()));

        MboSetRemote again = HostFixture.set("PLUSANEWASSET");
        again.setWhere("assetnum = 'AC5'");
        MboRemote active = again.getMbo(0);
        assertEquals("ACTIVE", active.getString("status"));
        // The reloaded active record has its asset prefix locked.
        assertTrue(active.getMboValue("assetprefix").isFlagSet(MboConstants.READONLY));
        // With assetcreated set, going back to DRAFT is refused.
        active.setValue("assetcreated", true, MboConstants.NOACCESSCHECK);
        assertEquals("plusanewas/assetcreated", HostFixture.refusal(() -> ((PlusANewAsset) active).changeStatus("DRAFT", now, "")));
        // a change within the same second as the stored status date
        ((PlusANewAsset) active).changeStatus("INACTIVE", now, "");
        assertEquals("INACTIVE", active.getString("status"));
    }
}
