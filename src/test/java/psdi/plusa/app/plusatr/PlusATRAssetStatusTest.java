/*
 * Checks the status lifecycle of an asset attached to a TR, and how its life events follow it. The
 * shared add helper saves a PM, a life event tied to that PM's pmuid, TR 5 and asset 7, and a TR
 * asset. The TR asset is then moved from ACTIVE to COMPLETE and back. After each save, event()
 * reads the life event again from storage. HostFixture.boot runs once before the test.
 */
package psdi.plusa.app.plusatr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.StatefulMboRemote;
import psdi.plusa.HostFixture;

public class PlusATRAssetStatusTest
{
    @BeforeClass
    public static void boot() throws Exception
    {
        HostFixture.boot();
    }

    private static MboRemote add(String object, Object... values) throws Exception
    {
        MboSetRemote set = HostFixture.set(object);
        MboRemote mbo = set.add();
        // values alternates attribute name and value, so the loop steps by two, and an odd-length
        // array throws ArrayIndexOutOfBoundsException at its last name. A Date goes through the
        // Date overload and any other value is stringified, so 7 is set as "7".
        for (int i = 0; i < values.length; i += 2)
            if (values[i + 1] instanceof Date)
                mbo.setValue((String) values[i], (Date) values[i + 1], 11L);
            else
                mbo.setValue((String) values[i], values[i + 1].toString(), 11L);
        set.save();
        return mbo;
    }

    private static MboRemote event(long id) throws Exception
    {
        MboSetRemote events = HostFixture.set("PLUSALFEVENT");
        // A new filtered set is built on each call, so each assertion sees the event as stored
        // after the latest save.
        events.setWhere("plusalfeventid = " + id);
        return events.getMbo(0);
    }

    @Test
    public void aTRAssetGoesFromActiveToCompleteAndBackTakingItsLifeEventsAlong() throws Exception
    {
        MboRemote pm = add("PM", "pmnum", "PM1", "siteid", "S1", "status", "ACTIVE");
        long eventId = add("PLUSALFEVENT", "assetid", 7, "trid", 5, "pmuid", pm.getLong("pmuid"), "activedate", new Date())
            .getLong("plusalfeventid");
        MboRemote trAsset = add("PLUSATRASSET", "trid", 5, "assetid", 7, "siteid", "S1", "status", "ACTIVE");
        MboSetRemote trAssets = trAsset.getThisMboSet();

        ((StatefulMboRemote) trAsset).changeStatus("COMPLETE", new Date(), "done");
        // This is set after the status change and saved with it; the later return to ACTIVE is
        // expected to clear it.
        trAsset.setValue("moc", "COMPLIED WITH TR");
        trAssets.save();
        assertEquals("ACKNOWLEDGED", event(eventId).getString("inactivecode"));
        assertEquals("INACTIVE", event(eventId).getString("plusapm.status"));

        ((StatefulMboRemote) trAsset).changeStatus("ACTIVE", new Date(), "reopened");
        trAssets.save();
        assertTrue(event(eventId).isNull("inactivedate"));
        assertEquals("ACTIVE", event(eventId).getString("plusapm.status"));
        assertTrue(trAsset.isNull("moc"));
        MboSetRemote history = trAsset.getMboSet("PLUSATRASSETSTAT");
        // reset reads the history again, so both rows written by the two saves are seen, with
        // COMPLETE expected first.
        history.reset();
        assertEquals("COMPLETE", history.getMbo(0).getString("status"));
        assertEquals("ACTIVE", history.getMbo(1).getString("status"));

        // From ACTIVE, INACTIVE is not an allowed target, so the change is refused.
        assertEquals("contract/invalidstatuschange",
            HostFixture.refusal(() -> ((StatefulMboRemote) trAsset).changeStatus("INACTIVE", new Date(), "")));
    }
}
