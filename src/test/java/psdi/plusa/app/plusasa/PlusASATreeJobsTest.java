/*
 * Loads the top-level on/off row of an engine asset through the asset's PLUSASAONOFF relationship
 * and checks the values filled on load. These are catalog, build and end-item flag found through
 * the catalog cross-reference, serial, status, asset number, the reading on the default meter, and
 * a label taken from the UNKNOWN build. After expanding the row, it checks the children: an empty
 * position that refuses removal and a non-serialized row that sums its quantities.
 */
package psdi.plusa.app.plusasa;

import static org.junit.Assert.assertEquals;
import static psdi.plusa.HostFixture.rows;
import static psdi.plusa.HostFixture.sql;

import org.junit.BeforeClass;
import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.plusa.HostFixture;
import psdi.plusa.mbo.RapHierarchicalMbo;

/** An on/off row of an asset as the tree loads it. */
public class PlusASATreeJobsTest
{
    @BeforeClass
    public static void boot() throws Exception
    {
        HostFixture.boot();
        // catalog 5 is the item of an end-item build (engine ENG, lcn L, model 0)
        sql("insert into plusacmbuilditem (plusacmbuilditemid, name) values (50, 'ENG')",
            "insert into plusacmxcat (plusacmxcatid, builditemid, catid) values (50, 50, 5)",
            "insert into plusacmbuild (plusacmbuildid, builditemid, lcn, alc, indicator, indenture, modelid) values (50, 50, 'L', 'A', 'E', 1, 0)");
    }

    @Test
    public void anOnOffRowShowsItsComponentsConfigurationAndStateOnLoad() throws Exception
    {
        // E90 is in catalog 5. N93 has no catalog and sits in the non-serialized position L2 (row
        // 92), whose two plusasanonserial rows hold 2 and 3. Row 91 is an empty L1 position. The
        // default meter HOURS has one reading, 250.
        sql("insert into asset (assetid, assetuid, assetnum, siteid, orgid, plusacatid) values (90, 90, 'E90', 'S1', 'O1', 5), (93, 93, 'N93', 'S1', 'O1', null)",
            "insert into plusasaassetsn (plusasaassetsnid, assetid, serial, transtime) values (90, 90, 'SN90', TIMESTAMP '2024-01-01 00:00:00')",
            "insert into plusaanbdistatus (plusaanbdistatusid, assetid, status, currentconfig, statusedtime) values (90, 90, 'OK', 1, TIMESTAMP '2024-01-02 00:00:00')",
            "insert into plusasaonoff (plusasaonoffid, assetid, parentassetid, lcn, alc, nonserialized, ontime, siteid, orgid) values"
                + " (90, 90, null, 'L', 'A', 0, TIMESTAMP '2024-01-01 00:00:00', 'S1', 'O1'), (91, null, 90, 'L1', 'A', 0, TIMESTAMP '2024-01-01 00:00:00', 'S1', 'O1'),"
                + " (92, 93, 90, 'L2', 'A', 1, TIMESTAMP '2024-01-01 00:00:00', 'S1', 'O1')",
            "insert into plusasanonserial (plusasanonserialid, onoffid, quantity, transtime) values (90, 92, 2, TIMESTAMP '2024-01-01 00:00:00'),"
                + " (91, 92, 3, TIMESTAMP '2024-01-01 00:00:00')",
            "insert into assetmeter (assetmeterid, assetnum, metername, siteid, orgid, active, plusaisdefault) values (90, 'E90', 'HOURS', 'S1', 'O1', 1, 1)",
            "insert into meterreading (meterreadingid, assetid, assetnum, metername, readingtype, reading, readingdate, siteid) values"
                + " (90, 90, 'E90', 'HOURS', 'ACTUAL', 250, TIMESTAMP '2024-01-05 00:00:00', 'S1')");
        MboSetRemote assets = HostFixture.set("ASSET");
        assets.setWhere("assetid = 90");
        // Row 90 is read with no as-of date. Catalog 5 leads to build 50 and so to isenditem true,
        // and tsinstall takes the 250 reading from the default meter.
        RapHierarchicalMbo row = (RapHierarchicalMbo) assets.getMbo(0).getMboSet("PLUSASAONOFF").getMbo(0);
        // ... and the life of the engine on its default meter
        assertEquals("5 true 50 SN90 OK E90 250.0", row.getLong("catid") + " " + row.getBoolean("isenditem") + " " + row.getLong("buildid")
            + " " + row.getString("serial") + " " + row.getString("status") + " " + row.getString("assetnum") + " " + row.getDouble("tsinstall"));
        // no label for the engine's build item: the label UNK of the UNKNOWN build, made on first use
        assertEquals("[UNK]", rows("select label from plusacmlabel where plusacmlabelid = " + row.getLong("labelid")).toString());
        // The query returns a single row, so the fallback did not add a second UNKNOWN build.
        assertEquals("[0 S 2]", rows("select b.lcn, b.indicator, b.indenture from plusacmbuild b, plusacmbuilditem i"
            + " where b.builditemid = i.plusacmbuilditemid and i.name = 'UNKNOWN'").toString());

        row.expandRead();
        MboSetRemote children = (MboSetRemote) row.childSet();
        // The first child is the empty row 91, and removeasset is read-only there.
        MboRemote empty = children.getMbo(0);
        assertEquals("access/fieldreadonly", HostFixture.refusal(() -> empty.setValue("removeasset", true)));
        // The second child is row 92. Its parentassetnum comes from P's asset, and its quantity of
        // 5.0 is 2 + 3 from its non-serialized rows.
        assertEquals("E90 5.0", children.getMbo(1).getString("parentassetnum") + " " + children.getMbo(1).getDouble("quantity"));
    }
}
