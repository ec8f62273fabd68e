/*
 * Checks that an incident added under an asset's on/off row copies that row's asset number, class
 * INCIDENT and site. It also checks that editing a saved incident and then calling checkCreateTran
 * on the asset writes one plusaantran row for asset 21, and that an incident cannot be added under
 * an on/off row with no asset. boot seeds asset E21 as the top of its own tree, on/off row 21
 * holding it, and row 22 as an empty slot under it. The test reads Mbos fresh through asset() and
 * counts rows with plain SQL through count().
 */
package psdi.plusa.app.ticket;

import static org.junit.Assert.assertEquals;

import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.BeforeClass;
import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.plusa.HostFixture;
import psdi.plusa.app.asset.PlusAAssetRemote;
import psdi.server.MXServer;

/** An incident raised from an on/off record of the asset application. */
public class PlusAIncidentJobsTest
{
    /**
     * Runs once for the class, so the seeded asset and both on/off rows are shared by every test
     * method.
     */
    @BeforeClass
    public static void boot() throws Exception
    {
        HostFixture.boot();
        // engine E21 at the top of its tree, and an empty slot under it
        try (Statement st = MXServer.getMXServer().getSystemConnection().createStatement())
        {
            // Setting plusatopassetid to its own id makes E21 its own top asset, which is why the
            // transaction row is later expected under assetid 21.
            st.executeUpdate("insert into asset (assetid, assetuid, assetnum, siteid, orgid, plusatopassetid) values (21, 21, 'E21', 'S1', 'O1', 21)");
            // Row 22 has parent 21 but a null assetid; it is the empty position that later refuses
            // an incident.
            st.executeUpdate("insert into plusasaonoff (plusasaonoffid, assetid, parentassetid, lcn, alc, ontime, siteid, orgid) values "
                + "(21, 21, null, 'L', 'A', TIMESTAMP '2024-01-01 00:00:00', 'S1', 'O1'), (22, null, 21, 'L1', 'A', TIMESTAMP '2024-01-01 00:00:00', 'S1', 'O1')");
        }
    }

    /**
     * Re-queries on each call, so the caller gets an Mbo read from the saved rows rather than one
     * held from an earlier set.
     */
    static MboRemote asset() throws Exception
    {
        MboSetRemote assets = HostFixture.set("ASSET");
        assets.setWhere("assetid = 21");
        return assets.getMbo(0);
    }

    /**
     * Reads only the first column of the first row; count(*) always returns exactly one row, so
     * rs.next() is not checked.
     */
    static int count(String query) throws Exception
    {
        try (Statement st = MXServer.getMXServer().getSystemConnection().createStatement(); ResultSet rs = st.executeQuery(query))
        {
            rs.next();
            return rs.getInt(1);
        }
    }

    @Test
    public void anIncidentOfAnOnOffRecordNamesItsAssetAndAnEditQueuesTheTopAsset() throws Exception
    {
        // Row 21 is the first on/off row reached from E21; row 22 carries no assetid.
        MboRemote row = asset().getMboSet("PLUSASAONOFF").getMbo(0);
        MboSetRemote incidents = row.getMboSet("INCIDENT");
        MboRemote incident = incidents.add();
        // Joining three fields lets one assertion check that the new incident took asset number,
        // class and site from the on/off row.
        assertEquals("E21 INCIDENT S1", incident.getString("assetnum") + " " + incident.getString("class") + " " + incident.getString("siteid"));
        incident.setValue("description", "oil leak");
        incidents.save();

        // The asset is read again so the edit and checkCreateTran work on the saved incident, not
        // on the set that just saved it.
        MboRemote asset = asset();
        asset.getMboSet("PLUSASAONOFF").getMbo(0).getMboSet("INCIDENT").getMbo(0).setValue("description", "oil leak, left side");
        ((PlusAAssetRemote) asset).checkCreateTran();
        assertEquals(1, count("select count(*) from plusaantran where assetid = 21"));

        // An ad-hoc $SLOT relationship reaches on/off row 22 directly, because that row has no
        // assetid linking it to E21.
        MboRemote empty = row.getMboSet("$SLOT", "PLUSASAONOFF", "plusasaonoffid = 22").getMbo(0);
        // refusal returns the message key of the exception the lambda throws; here the key is
        // raised by adding an incident to the empty position.
        assertEquals("plusaasset/emptyPosition", HostFixture.refusal(() -> empty.getMboSet("INCIDENT").add()));
    }
}
