/*
 * Drives new-asset creation from a configuration model. A DRAFT new asset on the model's end-item
 * build is given sub-assemblies for the build's parts and activated. It is then turned into real
 * assets, or used to update an asset that already sits on one of the builds. boot builds the model
 * and catalogue data once and keeps the catalogue, build and variation IDs in static fields that
 * every test reads. Steps run both on PlusANewAsset directly and through PlusANewAssetAppBean,
 * whose results come back as queued session events that message() turns into text.
 */
package psdi.plusa.app.plusanewas;

import static psdi.plusa.HostFixture.sql;
import static org.junit.Assert.assertEquals;

import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.plusa.HostFixture;
import psdi.plusa.app.plusacm.PlusACMFixture;
import psdi.plusa.util.PlusACMApplicabilityJudge;
import psdi.plusa.webclient.beans.plusanewas.PlusANewAssetAppBean;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXSession;
import psdi.webclient.system.beans.AppInstance;
import psdi.webclient.system.controller.SessionContext;
import psdi.webclient.system.controller.WebClientEvent;

/** New assets: their sub-assemblies, then the real assets made from them. */
public class PlusANewAssetCreationTest
{
    /**
     * Set once in boot: the model configuration's catalogue ID, the end-item and fan build IDs,
     * and the V1 variation's unique ID.
     */
    private static long topCat, top, fan, config;

    @BeforeClass
    public static void boot() throws Exception
    {
        // Sets the system user's insert site to S1, the site the seeded rows use.
        HostFixture.boot().getSystemUserInfo().setInsertSite("S1");
        // Catalogue 8 (the fan) has master PM MP3 with meter CYCLES.
        sql("insert into PLUSACACAT (PLUSACACATID, ITEM) values (8, 'FAN-1'), (9, 'GBX-1')",
            "insert into METER (METERID, METERNAME, METERTYPE) values (1, 'HOURS', 'CONTINUOUS'), (2, 'CYCLES', 'CONTINUOUS')",
            "insert into PLUSACAXMASTERPM (PLUSACAXMASTERPMID, CATID, MASTERPMID) values (1, 8, 43)",
            "insert into MASTERPM (MASTERPMID, MASTERPMNUM) values (43, 'MP3')",
            "insert into MASTERPMMETER (MASTERPMMETERID, MASTERPMNUM, METERNAME) values (1, 'MP3', 'CYCLES')",
            "insert into LOCATIONS (LOCATIONSID, LOCATION, SITEID) values (1, 'HANGAR', 'S1')");
        // Model M1, configuration V1: end item L over FAN (L0001) > HUB and GBX (L0002); L0003 is an 'I' position and
        // L0004 is ruled out for V1.
        MboRemote model = PlusACMFixture.newModel("M1", "1");
        // The catalogue of the model's first configuration becomes the new asset's catalogue.
        topCat = model.getMboSet("PLUSACMCONFIG").getMbo(0).getLong("catid");
        config = PlusACMFixture.variation(model, "V1").getUniqueIDValue();
        MboRemote topBuild = PlusACMFixture.build(model, "L");
        top = topBuild.getUniqueIDValue();
        MboRemote fanBuild = PlusACMFixture.addPart(model, topBuild, "FAN", 8);
        fan = fanBuild.getUniqueIDValue();
        PlusACMFixture.addPart(model, fanBuild, "HUB", 9);
        PlusACMFixture.addPart(model, topBuild, "GBX", 9);
        PlusACMFixture.addPart(model, topBuild, "BOX", 9).setValue("indicator", "I");
        MboRemote out = PlusACMFixture.addPart(model, topBuild, "OUT", 9);
        model.getThisMboSet().save();
        // Runs after the model save, so the OUT build row it names is already stored.
        new PlusACMApplicabilityJudge(MXServer.getMXServer().getSystemUserInfo()).MakeXF(0, config, out.getUniqueIDValue(), false);
    }

    static String rows(String query) throws Exception
    {
        return HostFixture.rows(query).toString();
    }

    /** A saved DRAFT new asset on the end item's build, numbered prefix+suffix, with an HOURS meter forced to its subs. */
    private static void newAsset(String assetnum, String prefix) throws Exception
    {
        // Prefix plus suffix gives the first sub's number: AC plus 100 gives AC100. The first test
        // shows later subs taking 101 and 102, and serials running the same way from SN plus 7.
        MboSetRemote set = HostFixture.set("PLUSANEWASSET");
        MboRemote na = set.add();
        na.setValue("siteid", "S1");
        na.setValue("orgid", "O1");
        na.setValue("assetnum", assetnum);
        na.setValue("catid", topCat);
        na.setValue("buildid", top);
        na.setValue("configid", config);
        na.setValue("assetprefix", prefix);
        na.setValue("assetsuffix", "100");
        na.setValue("serialprefix", "SN");
        na.setValue("serialsuffix", "7");
        // The meter is anchored at count 5, and copytoenditem also places it on the end item.
        MboRemote meter = na.getMboSet("PLUSANEWASSETMETER").add();
        meter.setValue("metername", "HOURS");
        meter.setValue("anchorcount", 5);
        meter.setValue("forcecopytosubs", true);
        meter.setValue("copytoenditem", true);
        set.save();
    }

    private static PlusANewAssetAppBean bean(SessionContext sc, String assetnum) throws Exception
    {
        // The bean is bound to an AppInstance for plusanewas over PLUSANEWASSET before
        // initializeApp, then narrowed to one asset number and reset so it queries that asset. A
        // click event is made current on the session before any bean action runs.
        PlusANewAssetAppBean bean = new PlusANewAssetAppBean();
        new AppInstance(sc, "plusanewas", "PLUSANEWASSET", bean);
        bean.initializeApp();
        bean.getMboSet().setWhere("assetnum = '" + assetnum + "'");
        bean.reset();
        sc.setCurrentEvent(new WebClientEvent("click", "plusanewas", null, sc), null);
        return bean;
    }

    private static String message(SessionContext sc, int i)
    {
        // An MXApplicationException value becomes group/key; any other event becomes its type and
        // target ID, such as showdialog existingAssets.
        Object v = sc.getQueuedEvents().get(i).getValue();
        return v instanceof MXApplicationException ? ((MXApplicationException) v).getErrorGroup() + "/"
            + ((MXApplicationException) v).getErrorKey() : sc.getQueuedEvents().get(i).getType() + " " + sc.getQueuedEvents().get(i).getTargetId();
    }

    @Test
    public void subAssembliesAreNumberedLabelledAndParentedByTheBuild() throws Exception
    {
        newAsset("AC1", "AC");
        SessionContext sc = new SessionContext(new MXSession(MXServer.getMXServer().getSystemUserInfo()));
        PlusANewAssetAppBean bean = bean(sc, "AC1");
        bean.createSubAssets();
        // The first queued message reports that the sub-assembly meters were created.
        assertEquals("plusanewas/submeterscreated", message(sc, 0));
        bean.save();

        // Only FAN, HUB and GBX get subs; the indicator-I position and the ruled-out part do not.
        // Numbers run AC100, AC101, AC102 and serials SN7, SN8, SN9. HUB sits under FAN's LCN
        // L0001 as L00010001 and takes AC100 as its parent; the others take AC1.
        assertEquals("[L0001 FAN AC100 SN7 AC1 8, L00010001 HUB AC101 SN8 AC100 9, L0002 GBX AC102 SN9 AC1 9]", rows("select b.lcn, s.label,"
            + " s.assetnum, s.serialnum, s.parent, s.catid from plusanewsub s join plusacmbuild b on b.plusacmbuildid = s.buildid where s.assetnum like 'AC%' order by 3"));
        // The forced HOURS meter with anchor 5 is on every sub. CYCLES, with anchor 0, comes only
        // to AC100, from master PM MP3 of the fan's catalogue 8.
        assertEquals("[AC100 CYCLES 0, AC100 HOURS 5, AC101 HOURS 5, AC102 HOURS 5]", rows("select s.assetnum, m.metername,"
            + " cast(m.anchorcount as int) from plusanewsubmeter m join plusanewsub s on s.plusanewsubid = m.newsubid where s.assetnum like 'AC%' order by 1, 2"));
    }

    /** Makes the sub-assemblies of a saved new asset, then activates it as received on 2024-01-02. */
    private static PlusANewAsset activated(String assetnum, String location) throws Exception
    {
        MboSetRemote set = HostFixture.set("PLUSANEWASSET");
        set.setWhere("assetnum = '" + assetnum + "'");
        // The set returns a PlusANewAsset, whose creation steps are called here without the bean.
        PlusANewAsset na = (PlusANewAsset) set.getMbo(0);
        // Validating creation while the asset is still DRAFT is refused with the status exception.
        assertEquals("plusanewas/statusexception", HostFixture.refusal(na::validateAssetCreation));
        na.createSubAssets();
        na.setValue("location", location);
        na.setValue("assetstatus", "OPERATING");
        na.setValue("reg", "G-ABCD");
        na.setValue("receiptdate", Timestamp.valueOf("2024-01-02 00:00:00"));
        // The status change keeps the current status date; the save then stores the active asset
        // together with its subs.
        na.changeStatus("ACTIVE", na.getDate("statusdate"), "ready");
        set.save();
        return na;
    }

    @Test
    public void theRealAssetsAreCreatedWithTheirMetersAndHistory() throws Exception
    {
        newAsset("AD1", "AD");
        PlusANewAsset na = activated("AD1", "HANGAR");
        // Sub-assemblies cannot be made again once the asset is active.
        assertEquals("plusanewas/statusexception", HostFixture.refusal(na::createSubAssets));
        MboRemote sub = na.getMboSet("PLUSANEWSUB").getMbo(2);
        // Giving the third sub the first sub's number makes createAsset refuse with a conflict.
        // The original number is restored before the real run.
        sub.setValue("assetnum", "AD100", MboConstants.NOACCESSCHECK);
        assertEquals("plusanewas/assetnumconfict", HostFixture.refusal(na::createAsset));
        sub.setValue("assetnum", "AD102", MboConstants.NOACCESSCHECK);

        SessionContext sc = new SessionContext(new MXSession(MXServer.getMXServer().getSystemUserInfo()));
        PlusANewAssetAppBean bean = bean(sc, "AD1");
        bean.createAsset();
        // The assetcreated message is the second queued event.
        assertEquals("plusanewas/assetcreated", message(sc, 1));
        assertEquals("[1]", rows("select assetcreated from plusanewasset where assetnum = 'AD1'"));
        // The end item AD1 gets children 1, the model catalogue and HANGAR as its location. Each
        // sub gets children 0, its own catalogue, its build parent and its serial, with no
        // location. Every asset takes the OPERATING status set at activation.
        assertEquals("[AD1 1 " + topCat + " null null HANGAR OPERATING, AD100 0 8 AD1 SN7 null OPERATING, AD101 0 9 AD100 SN8 null OPERATING,"
            + " AD102 0 9 AD1 SN9 null OPERATING]", rows("select assetnum, children, plusacatid, parent, serialnum, location, status"
                + " from asset where assetnum like 'AD%' order by assetnum"));
        // Each asset gets an on/off record at its build LCN, linked to its parent asset, with the
        // receipt date as its on time.
        assertEquals("[AD1 L null 2024-01-02 00:00:00, AD100 L0001 AD1 2024-01-02 00:00:00, AD101 L00010001 AD100 2024-01-02 00:00:00,"
            + " AD102 L0002 AD1 2024-01-02 00:00:00]", rows("select a.assetnum, o.lcn, p.assetnum, o.ontime from plusasaonoff o"
                + " join asset a on a.assetid = o.assetid left join asset p on p.assetid = o.parentassetid where a.assetnum like 'AD%' order by 1"));
        // Only the end item gets a registration row, dated at receipt.
        assertEquals("[AD1 G-ABCD 2024-01-02 00:00:00]", rows("select a.assetnum, r.registration, r.transtime from plusasaeireg r"
            + " join asset a on a.assetid = r.assetid where a.assetnum like 'AD%'"));
        // HOURS with anchor 5 reaches the end item through copytoenditem and reaches every sub;
        // AD100 also keeps its CYCLES meter.
        assertEquals("[AD1 HOURS 5 S1, AD100 CYCLES 0 S1, AD100 HOURS 5 S1, AD101 HOURS 5 S1, AD102 HOURS 5 S1]",
            rows("select assetnum, metername, cast(plusaanchorcount as int), siteid from assetmeter where assetnum like 'AD%' order by 1, 2"));
        // A second creation is refused once the asset is marked as created.
        assertEquals("plusanewas/assetalreadycreated", HostFixture.refusal(bean::createAsset));
    }

    @Test
    public void anExistingAssetIsUpdatedOnceTheUserConfirms() throws Exception
    {
        // An existing asset already sits on the fan build, with another serial and an older on/off
        // record; the creation below finds it.
        sql("insert into ASSET (ASSETID, ASSETUID, ASSETNUM, SITEID, ORGID, PLUSACATID, PLUSABUILDID, SERIALNUM, STATUS) values"
                + " (500, 500, 'AE100', 'S1', 'O1', 8, " + fan + ", 'OLD', 'OPERATING')",
            "insert into PLUSASAONOFF (PLUSASAONOFFID, ASSETID, LCN, ONTIME, SITEID, ORGID) values (500, 500, 'L0001', TIMESTAMP '2023-05-01 00:00:00', 'S1', 'O1')");
        newAsset("AE1", "AE");
        activated("AE1", null);

        SessionContext sc = new SessionContext(new MXSession(MXServer.getMXServer().getSystemUserInfo()));
        PlusANewAssetAppBean bean = bean(sc, "AE1");
        bean.createAsset();
        // Instead of creating assets, the bean first queues the existingAssets dialog; confirming
        // goes on with the creation.
        assertEquals("showdialog existingAssets", message(sc, 0));
        bean.confirmAssetCreation();
        // AE100 keeps its existing row, so its children stays null, but its serial becomes SN7.
        // The end item and the other subs are created new.
        assertEquals("[AE1 1 null, AE100 null SN7, AE101 0 SN8, AE102 0 SN9]",
            rows("select assetnum, children, serialnum from asset where assetnum like 'AE%' order by assetnum"));
        // The serial change is logged at the receipt date with the assetUpdate message key as its
        // comment.
        assertEquals("[SN7 2024-01-02 00:00:00 plusanewas/assetUpdate]",
            rows("select serial, transtime, commentstext from plusasaassetsn where assetid = 500"));
        // The existing on/off record moves to the receipt date and takes the FAN label.
        assertEquals("[2024-01-02 00:00:00 FAN]", rows("select ontime, label from plusasaonoff where assetid = 500"));
        // Both meters are added to the existing asset.
        assertEquals("[AE100 CYCLES, AE100 HOURS]", rows("select assetnum, metername from assetmeter where assetnum = 'AE100' order by 2"));
    }
}
