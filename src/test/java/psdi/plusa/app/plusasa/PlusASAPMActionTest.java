/*
 * Round-trips one PM-to-PM action. It creates asset A1 and two inactive PMs on it, adds an
 * ACTIVATE action under PM1 that points at PM2, and saves through the PM set. It then reads the
 * action back from a fresh set, directly and through the SECONDARYPM relationship.
 */
package psdi.plusa.app.plusasa;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.plusa.HostFixture;

public class PlusASAPMActionTest
{
    @BeforeClass
    public static void boot() throws Exception
    {
        HostFixture.boot();
    }

    @Test
    public void aPMToPMActionIsAddedUnderAPMAndReadBackThroughItsRelationships() throws Exception
    {
        MboSetRemote assets = HostFixture.set("ASSET");
        MboRemote asset = assets.add();
        asset.setValue("assetnum", "A1", 11L);
        asset.setValue("siteid", "S1", 11L);
        // The asset is saved before the PMs, so they name an asset that is already stored.
        assets.save();
        MboSetRemote pms = HostFixture.set("PM");
        for (String name : new String[] {"PM1", "PM2"})
        {
            MboRemote pm = pms.add();
            pm.setValue("pmnum", name, 11L);
            pm.setValue("siteid", "S1", 11L);
            pm.setValue("status", "INACTIVE", 11L);
            pm.setValue("assetnum", "A1", 11L);
        }
        pms.save();
        // Both PMs are requeried in pmnum order, so row 0 is PM1 and row 1 is PM2 with its
        // generated pmuid.
        pms.setWhere("pmnum in ('PM1', 'PM2')");
        pms.setOrderBy("pmnum");
        pms.reset();
        MboRemote primary = pms.getMbo(0);
        MboRemote action = primary.getMboSet("PLUSASAPMACTION").add();
        action.setValue("secondarypmuid", pms.getMbo(1).getLong("pmuid"));
        action.setValue("secondarypm", "PM2");
        action.setValue("actiontype", "ACTIVATE");
        // The action row is saved by saving its owner's set, not its own.
        pms.save();

        MboSetRemote saved = HostFixture.set("PM");
        saved.setWhere("pmnum = 'PM1'");
        // A new set reads the stored rows, so the assertions check persisted values rather than
        // the objects edited above.
        MboRemote read = saved.getMbo(0).getMboSet("PLUSASAPMACTION").getMbo(0);
        assertEquals("ACTIVATE", read.getString("actiontype"));
        assertEquals("PM2", read.getString("secondarypm"));
        assertEquals("PM2", read.getMboSet("SECONDARYPM").getMbo(0).getString("pmnum"));
    }
}
