/*
 * Checks the fields of actions that a master PM takes on secondary PMs. A duplicate is judged by
 * secondary PM and action type together, and a master PM may name itself as secondary only for
 * some action types. boot seeds two master PMs, IDs 1 and 2, which both tests reach through the
 * PLUSALFPMACTION relationship.
 */
package psdi.plusa.app.plusalf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Statement;

import org.junit.BeforeClass;
import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.plusa.HostFixture;
import psdi.server.MXServer;

public class PlusALFPMActionFieldsTest
{
    @BeforeClass
    public static void boot() throws Exception
    {
        HostFixture.boot();
        try (Statement st = MXServer.getMXServer().getSystemConnection().createStatement())
        {
            st.executeUpdate("insert into masterpm (masterpmid, masterpmnum, orgid) values (1, 'MP1', 'O1'), (2, 'MP2', 'O1')");
        }
    }

    /**
     * Sets the secondary PM ID with the 11L access modifier and then its number; the action type
     * is left for the caller to set.
     */
    static MboRemote action(MboSetRemote actions, long secondary, String masterpmnum) throws Exception
    {
        MboRemote action = actions.add();
        action.setValue("secondarypmid", secondary, 11L);
        action.setValue("secondarymasterpm", masterpmnum);
        return action;
    }

    @Test
    public void aSecondaryMasterPmTakesEachActionOnceAndItselfOnlyToActivateOrDeactivate() throws Exception
    {
        MboSetRemote masters = HostFixture.set("MASTERPM");
        masters.setWhere("masterpmnum = 'MP1'");
        MboSetRemote actions = masters.getMbo(0).getMboSet("PLUSALFPMACTION");
        action(actions, 2, "MP2").setValue("actiontype", "DEACTIVATE");
        MboRemote again = action(actions, 2, "MP2");
        // The same secondary PM with the same type as the first row is a duplicate; a different
        // type, below, is accepted.
        assertEquals("system/duplicatekey", HostFixture.refusal(() -> again.setValue("actiontype", "DEACTIVATE")));
        again.setValue("actiontype", "COMPLETE");

        MboRemote self = actions.add();
        self.setValue("actiontype", "COMPLETE");
        self.setValue("secondarypmid", 1L, 11L);
        // Once the secondary PM is the owner itself, the action type list offers only two values.
        assertEquals(2, self.getList("actiontype").count());
        // With type COMPLETE the owner cannot name itself; after switching to ACTIVATE, the same
        // value is accepted.
        assertEquals("system/invalidnumber", HostFixture.refusal(() -> self.setValue("secondarymasterpm", "MP1")));
        self.setValue("actiontype", "ACTIVATE");
        self.setValue("secondarymasterpm", "MP1");
        masters.save();

        // Resetting and re-querying in ID order reads the saved rows back; the first row's primary
        // PM is the owner's ID 1.
        masters.reset();
        actions = masters.getMbo(0).getMboSet("PLUSALFPMACTION");
        actions.setOrderBy("plusalfpmactionid");
        actions.reset();
        assertEquals(1, actions.getMbo(0).getLong("primarypmid"));
        assertEquals("MP2", actions.getMbo(0).getString("secondarymasterpm"));
        // Clearing the secondary PM number clears its ID as well.
        actions.getMbo(0).setValueNull("secondarymasterpm");
        assertTrue(actions.getMbo(0).isNull("secondarypmid"));
    }

    @Test
    public void aRowWithNoActionTypeYetIsNoDuplicateOfItsSecondaryPm() throws Exception
    {
        MboSetRemote masters = HostFixture.set("MASTERPM");
        masters.setWhere("masterpmnum = 'MP2'");
        MboSetRemote actions = masters.getMbo(0).getMboSet("PLUSALFPMACTION");
        // This row has no action type, so the next row with the same secondary PM can take
        // COMPLETE without a duplicate refusal.
        action(actions, 1, "MP1");
        MboRemote other = action(actions, 1, "MP1");
        other.setValue("actiontype", "COMPLETE");
        assertEquals("COMPLETE", other.getString("actiontype"));
    }
}
