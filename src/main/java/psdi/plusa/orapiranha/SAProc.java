/*
 * Runs a full reconciliation pass over assets, driven by each asset's most recent PLUSASAEICONFIG
 * record. For every such asset that is OPERATING and has a category row, it first writes computed
 * attribute values back into ASSET columns. It then syncs the asset's open PLUSASAFLEET rows
 * against every active fleet. Work is committed after each asset, and finally every active fleet
 * gets its BUILT time stamped.
 */
package psdi.plusa.orapiranha;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class SAProc extends RapLogic {
    public SAProc(Rap rap) {
        super(rap);
    }

    public static void proc(Connection dbConn) throws Exception {
        new SAProc(new Rap(dbConn)).proc();
    }

    //-------------------------------------------------------------------------
    // Main method PROC
    //-------------------------------------------------------------------------

    private void proc() throws RapException, SQLException {

        //
        // Step 1 - Run through config table locating most recent record for each asset
        //

        Statement st1 = rap().dbStatement();
        // The inner select finds each asset's latest TRANSTIME, and joining on it keeps only that
        // record. The model and config joins drop records whose IDs lack a matching row. The
        // revision comes from a scalar subquery, so a missing revision reads as 0 through getInt.
        ResultSet rs1 = st1.executeQuery(" select a.ASSETID, a.MODELID, m.MODEL, a.CONFIGID, c.VARIATION, (select r.REVISION from PLUSACMREVISION r where r.PLUSACMREVISIONID = a.REVISIONID) "
                                       + "  from PLUSASAEICONFIG a, ( select b.ASSETID, max(b.TRANSTIME) as MAXTRANSTIME "
                                       + "  from PLUSASAEICONFIG b  group by b.ASSETID) ss, PLUSACMMODEL m, PLUSACMCONFIG c "
                                       + " where a.ASSETID = ss.ASSETID    and a.TRANSTIME = ss.MAXTRANSTIME "
                                       + "   and m.PLUSACMMODELID = a.MODELID    and c.PLUSACMCONFIGID = a.CONFIGID");
        while (rs1.next()) {
            long assetID = rs1.getLong(1);
            Statement st2 = rap().dbStatement();
            ResultSet rs2 = st2.executeQuery(
                    new StringBuffer().append(" select a.ASSETUID, a.ASSETNUM, c.PLUSACACATID, c.ITEM, a.SERIALNUM ")
                        .append("  from ASSET a, PLUSACACAT c ")
                        .append(" where a.ASSETID = ").append(assetID)
                        .append("    and a.STATUS = 'OPERATING'")
                        .append("    and c.PLUSACACATID = a.PLUSACATID").toString());
            // Assets that are not OPERATING or lack a category row are skipped silently. The
            // model, config and revision passed on come from the config record (rs1), while
            // number, category, item and serial come from ASSET (rs2).
            if (rs2.next()) {
                long assetUID = rs2.getLong(1);
                procAttrs(assetID, assetUID);
                procFleets(assetID, assetUID, rs2.getString(2), rs1.getLong(2), rs1.getString(3), rs1.getLong(4), rs1.getString(5),
                        rs1.getInt(6), rs2.getLong(3), rs2.getString(4), rs2.getString(5));
            }
            rs2.close();
            st2.close();

            // Committing per asset means a failure part way through leaves earlier assets' updates
            // in place.
            rap().commit();
        }
        rs1.close();
        st1.close();

        //
        // Stamp built on fleets
        //

        rap().update(new StringBuffer()
            .append("update PLUSACMFLEET set BUILT = ").append(rap().systimestamp())
            .append(" where ACTIVE = 1").toString());
        // BUILT is stamped only after the loop finishes, so it is reached only when every asset
        // was processed without an exception.
        rap().commit();


    }

    //
    // PROC DYNAMIC ATTRIBUTES
    //

    public void procAttrs(long assetID, long assetUID) throws RapException, SQLException {
        // Runs for every asset with the as-of date null, for each attribute that maps to an ASSET
        // column. The computed value is appended to the SQL as is, so getValue must already yield
        // valid SQL for that column. RECONCILED is restamped on each pass, once per asset.
        Statement st = rap().dbStatement();
        ResultSet rs = st.executeQuery("select PLUSACMATTRID, ASSETCOLUMN from PLUSACMATTR where ASSETCOLUMN is not null");
        while (rs.next()) {
            long attrID = rs.getLong(1);
            String assetcolumn = rs.getString(2);
            SAAttrSet attr = SAAttr.calcAttr(rap(), assetID, attrID, null);
            rap().update(new StringBuffer()
                .append("update ASSET set ").append(assetcolumn).append(" = ")
                .append(attr.getValue())
                .append(" where assetuID = ").append(assetUID).toString());
            rap().update(new StringBuffer()
                .append("update PLUSACMATTR set RECONCILED = ").append(rap().systimestamp())
                .append(" where PLUSACMATTRID = ").append(attrID).toString());
        }
        rs.close();
        st.close();
    }

    //
    // PROC FLEETS
    //

    public void procFleets(long assetID, long assetUID, String assetNum, long modelID, String model, long configID, String variation,
            int revision, long catID, String item, String serial) throws RapException, SQLException {
        Statement st = rap().dbStatement();
        // Every active fleet is checked for this asset through SAFleet.inFleet. That call re-reads
        // the fleet and asset and throws if the asset has no OPERATING row.
        ResultSet rs = st.executeQuery("select PLUSACMFLEETID, NAME from PLUSACMFLEET where ACTIVE = 1");
        while (rs.next()) {
            long CMFleetID = rs.getLong(1);
            String fleetName = rs.getString(2);
            boolean inFleet = SAFleet.inFleet(rap(), assetID, CMFleetID);
            long SAFleetID = rap().queryLong(new StringBuffer().append(
                    "select PLUSASAFLEETID from PLUSASAFLEET where ASSETID = ").append(assetID)
                         .append(" and FLEETID = ").append(CMFleetID).append(" and REMOVED is null").toString());
            // Same add-or-close rule as SAFleet.buildFleet, but the model and config IDs written
            // come from the asset's latest config record rather than from the fleet.
            if (inFleet && SAFleetID == 0) {

                //
                // Must be added to fleet
                //

                rap().update(new StringBuffer()
                    .append("insert into PLUSASAFLEET values (")
                    .append(rap().getNextInSeq("PLUSASAFleet")).append(",")
                    .append(" ").append(assetID).append(", ")
                    .append(assetUID).append(", '").append(quote(assetNum)).append("',")
                    .append(" ").append(modelID).append(", '")
                    .append(quote(model)).append("', ").append(configID)
                    .append(", '").append(quote(variation)).append("', ").append(revision)
                    .append(",").append(" ").append(catID)
                    .append(", '").append(quote(item)).append("', '").append(quote(serial)).append("',")
                    .append(" ").append(CMFleetID).append(", '")
                    .append(quote(fleetName)).append("', ").append(rap().systimestamp())
                    .append(", '')").toString());

            } else if (!inFleet && SAFleetID != 0) {
                // Closes the open row by stamping REMOVED instead of deleting it.
                rap().update(new StringBuffer()
                    .append("update PLUSASAFLEET set REMOVED = ").append(rap().systimestamp())
                    .append(" where PLUSASAFLEETID = ").append(SAFleetID).toString());
            }
        }
        rs.close();
        st.close();
    }

    // Doubles single quotes so the value can be embedded in a SQL string literal
    private static String quote(String value) {
        // Example: it's becomes it''s; null is written as an empty literal.
        return value == null ? "" : value.replace("'", "''");
    }
}
