/*
 * Checks that a master PM due-date expression such as 03/31 saves, while an impossible one such as
 * 02/30 is refused on entry and leaves the saved value at 03/31.
 */
package psdi.plusa.app.masterpm;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.plusa.HostFixture;

public class PlusAMasterPMDueDateExpTest
{
    @BeforeClass
    public static void boot() throws Exception
    {
        HostFixture.boot();
    }

    @Test
    public void aValidDueDateExpressionSavesAndAnInvalidOneIsRefused() throws Exception
    {
        MboSetRemote masters = HostFixture.set("MASTERPM");
        MboRemote master = masters.add();
        master.setValue("masterpmnum", "MP1");
        master.setValue("plusaduedateexp", "03/31");
        masters.save();

        // The refusal happens in setValue itself, so the rejected value never reaches the saved
        // row.
        assertEquals("plusamaspm/dueDateExpInvalid", HostFixture.refusal(() -> master.setValue("plusaduedateexp", "02/30")));
        MboSetRemote saved = HostFixture.set("MASTERPM");
        saved.setWhere("masterpmnum = 'MP1'");
        assertEquals("03/31", saved.getMbo(0).getString("plusaduedateexp"));
    }
}
