/*
 * Checks the PM-to-PM action fields under a PM. It covers which secondary PMs the list offers for
 * each action type, whether a chosen secondary PM is kept or cleared when the type changes, and
 * that a PM without an asset cannot take actions. The seed links asset C1 under P1 through one
 * on/off row, while X1 stands apart.
 */
package psdi.plusa.app.plusasa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Statement;

import org.junit.BeforeClass;
import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.plusa.HostFixture;
import psdi.server.MXServer;

public class PlusASAPMActionFieldsTest
{
    @BeforeClass
    public static void boot() throws Exception
    {
        HostFixture.boot();
        try (Statement st = MXServer.getMXServer().getSystemConnection().createStatement())
        {
            st.executeUpdate("insert into asset (assetid, assetuid, assetnum, siteid, orgid) values (801, 801, 'P1', 'S1', 'O1'), (802, 802, 'C1', 'S1', 'O1'), (803, 803, 'X1', 'S1', 'O1')");
            st.executeUpdate("insert into plusasaonoff (plusasaonoffid, assetid, parentassetid, ontime) values (1, 802, 801, timestamp '2020-01-01 00:00:00')");
            // PM1 and PM2 are on P1, PM3 is on the child C1, PM4 is on the unrelated X1, and PM5
            // has no asset.
            st.executeUpdate("insert into pm (pmuid, pmnum, siteid, orgid, assetnum, status) values (1, 'PM1', 'S1', 'O1', 'P1', 'ACTIVE'),"
                + " (2, 'PM2', 'S1', 'O1', 'P1', 'ACTIVE'), (3, 'PM3', 'S1', 'O1', 'C1', 'ACTIVE'), (4, 'PM4', 'S1', 'O1', 'X1', 'ACTIVE'), (5, 'PM5', 'S1', 'O1', null, 'ACTIVE')");
        }
    }

    static String pmnums(MboSetRemote list) throws Exception
    {
        // The new order applies only on the next fetch, so the set is reset before it is walked.
        // The result is the pmnums joined by commas.
        list.setOrderBy("pmnum");
        list.reset();
        StringBuilder s = new StringBuilder();
        for (MboRemote pm = list.moveFirst(); pm != null; pm = list.moveNext())
            s.append(s.length() == 0 ? "" : ",").append(pm.getString("pmnum"));
        return s.toString();
    }

    @Test
    public void theActionTypeDecidesWhichSecondaryPmsFitAndOnlyAPmWithAnAssetTakesActions() throws Exception
    {
        MboSetRemote pms = HostFixture.set("PM");
        pms.setWhere("pmnum = 'PM1'");
        MboRemote action = pms.getMbo(0).getMboSet("PLUSASAPMACTION").add();
        action.setValue("actiontype", "CREATE WO");
        // Under PM1, CREATE WO offers PM2 and PM3: the other PM on P1 and the PM on its child C1,
        // but not PM1 itself. ACTIVATE offers PM1 and PM2, the PMs of P1 only. PM4 and PM5 appear
        // in neither list.
        assertEquals("PM2,PM3", pmnums(action.getList("secondarypm")));
        action.setValue("actiontype", "ACTIVATE");
        assertEquals("PM1,PM2", pmnums(action.getList("secondarypm")));

        // PM3 fits CREATE WO, so it is kept when the type changes to CREATE WO. Switching to
        // DEACTIVATE clears both the pmnum and the uid.
        action.setValue("secondarypmuid", 3L, 11L);
        action.setValue("secondarypm", "PM3");
        action.setValue("actiontype", "CREATE WO");
        assertEquals("PM3", action.getString("secondarypm"));
        action.setValue("actiontype", "DEACTIVATE");
        assertTrue(action.isNull("secondarypm"));
        assertTrue(action.isNull("secondarypmuid"));

        pms.setWhere("pmnum = 'PM5'");
        pms.reset();
        // PM5 has no asset, so even adding an action row under it is refused.
        assertEquals("plusasa/nullAsset", HostFixture.refusal(() -> pms.getMbo(0).getMboSet("PLUSASAPMACTION").add()));
    }
}
