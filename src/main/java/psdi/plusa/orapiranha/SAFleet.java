/*
 * Keeps fleet membership records in PLUSASAFLEET in line with each fleet's rules in PLUSACMFLEET.
 * A fleet may require a model ID and a config ID, where 0 means no requirement, and it may require
 * attribute values listed in PLUSACMFLEETV. inFleet checks one asset against one fleet in three
 * stages: fleet active, model and config match, then attribute values match. buildFleet walks
 * every candidate asset for one fleet. It opens a row for each asset that qualifies, stamps
 * REMOVED on the open row of each asset that does not, and then closes rows left open for assets
 * that are no longer candidates.
 */
package psdi.plusa.orapiranha;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Date;

public class SAFleet extends RapLogic {
    public SAFleet(Rap rap) {
        super(rap);
    }

    /**
     * Each static entry point builds a fresh SAFleet around either the given Rap or a new Rap, and
     * delegates to the matching instance method.
     */
    public static boolean inFleet(Rap rap, long assetid, long fleetid) throws RapException, SQLException {
        return new SAFleet(rap).inFleet(assetid, fleetid);
    }

    public static boolean inFleet(Connection dbConn, long assetid, long fleetid) throws Exception {
        return new SAFleet(new Rap(dbConn)).inFleet(assetid, fleetid);
    }

    public static boolean inFleet(Connection dbConn, long assetid, long fleetid, Date asOfDateTime) throws Exception {
        return new SAFleet(new Rap(dbConn)).inFleet(assetid, fleetid, asOfDateTime);
    }

    public static int buildFleet(Connection dbConn, long fleetid) throws RapException, SQLException {
        return new SAFleet(new Rap(dbConn)).buildFleet(fleetid);
    }

    /**
     * Returns 1 or 0 instead of a boolean and uses a Rap created without a connection argument;
     * note the argument order is fleet first, asset first in the call.
     */
    public static int oraInFleet(long fleetid, long assetid, Timestamp asOfDateTime) throws RapException, SQLException {
        return new SAFleet(new Rap()).inFleet(assetid, fleetid, asOfDateTime) ? 1 : 0;
    }

    public static int oraBuildFleet(long fleetid) throws RapException, SQLException {
        return new SAFleet(new Rap()).buildFleet(fleetid);
    }

    public boolean inFleet(long assetid, long fleetid) throws RapException, SQLException {
        return inFleet(assetid, fleetid, null);
    }

    /**
     * Reads the fleet before the asset, so an unknown fleet throws even when the asset is also
     * unknown, and an inactive fleet returns false without touching ASSET. asOfDateTime is passed
     * unchanged to the attribute checks only; the model and config checks always use the asset's
     * current columns.
     */
    public boolean inFleet(long assetID, long fleetID, Date asOfDateTime) throws RapException, SQLException {
        long fleetModelID  = 0;
        long fleetConfigID = 0;

        //
        // Check considered fleet is active and get its required model & config (0 means no requirement).
        //
        Statement st1 = rap().dbStatement();
        ResultSet rs1 = st1.executeQuery(
             new StringBuffer()
                 .append("select ACTIVE, MODELID, CONFIGID from PLUSACMFLEET where PLUSACMFLEETID = ")
                 .append(fleetID).toString());
        if (!rs1.next()) {
            rs1.close();
            st1.close();
            throw new RapException(new StringBuffer().append("Fleet ").append(fleetID).append(" not found").toString());
        }
        // ACTIVE 0 short-circuits to false; any other value counts as active.
        if (rs1.getInt(1) == 0) {
            rs1.close();
            st1.close();
            return false;
        }
        fleetModelID  = rs1.getLong(2);
        fleetConfigID = rs1.getLong(3);
        rs1.close();
        st1.close();

        long assetModelID  = 0;
        long assetConfigID = 0;

        //
        // Check asset is eligible for consideration and get model & config for further detailed checks.
        //

        Statement st2 = rap().dbStatement();
        // The STATUS filter means an asset that exists but is not OPERATING raises the same "not
        // found" exception as a missing one, rather than returning false.
        ResultSet rs2 = st2.executeQuery(
              new StringBuffer()
                  .append("select PLUSAMODELID, PLUSACONFIGID from ASSET where ASSETID = ")
                  .append(assetID).append(" and STATUS = 'OPERATING'").toString());
        if (!rs2.next()) {
            rs2.close();
            st2.close();
            throw new RapException(new StringBuffer().append("Asset ").append(assetID).append(" not found").toString());
        }
        assetModelID  = rs2.getLong(1);
        assetConfigID = rs2.getLong(2);
        rs2.close();
        st2.close();

        //
        // Where the fleet specifies a model and config, the asset must match them
        //

        if (fleetModelID != 0 && assetModelID != fleetModelID) {
            return false;
        }

        if (fleetConfigID != 0 && assetConfigID != fleetConfigID) {
            return false;
        }

        //
        // Check required attributes (if any) for matches
        //

        return assetAttributesQualify(assetID, fleetID, asOfDateTime);
    }

    /**
     * Each PLUSACMFLEETV row names one attribute and the value ID it must have. The asset's value
     * ID is computed for each row, and the first mismatch returns false after closing the cursor.
     * A fleet with no such rows returns true, so every asset qualifies on attributes.
     */
    public boolean assetAttributesQualify(long assetID, long fleetID, Date asOfDateTime) throws RapException, SQLException {
        Statement st = rap().dbStatement();
        ResultSet rs = st.executeQuery(new StringBuffer().append(
              "select ATTRID, ATTRVID from PLUSACMFLEETV where PLUSACMFLEETID = ").append(fleetID).toString());
        while (rs.next()) {
            long fleetAttrID  = rs.getLong(1);
            long fleetAttrVID = rs.getLong(2);
            long assetAttrVID = SAAttr.calcAttr(rap(), assetID, fleetAttrID, asOfDateTime).getAttrVID();
            if (assetAttrVID != fleetAttrVID) {
                rs.close();
                st.close();
                return false;
            }
        }
        rs.close();
        st.close();
        return true;
    }

    /**
     * Unlike inFleet, this does not look at ACTIVE, and it takes model and config from SQL filters
     * on the candidate query rather than per-asset checks. Each candidate is then tested only on
     * attributes with a null as-of date.
     */
    public int buildFleet(long fleetID) throws RapException, SQLException {
        int count = 0;

        //
        // Get the fleet name and its required model & config (0 means no requirement).
        //

        Statement st1 = rap().dbStatement();
        ResultSet rs1 = st1.executeQuery(new StringBuffer().append(
               "select NAME, MODELID, CONFIGID from PLUSACMFLEET where PLUSACMFLEETID = ").append(fleetID).toString());
        if (!rs1.next()) {
            rs1.close();
            st1.close();
            throw new RapException(new StringBuffer().append("Fleet ").append(fleetID).append(" not found").toString());
        }
        String fleetName  = rs1.getString(1);
        long modelID      = rs1.getLong(2);
        long configID     = rs1.getLong(3);
        rs1.close();
        st1.close();

        // Example: model 5 and config 0 yield "... STATUS = 'OPERATING' and PLUSAMODELID = 5". The
        // string is embedded again as a NOT IN subquery in the final sweep, so it must stay a
        // single-column ASSETID select.
        String SQL = "select ASSETID from ASSET where PLUSAREG is not null and STATUS = 'OPERATING'";
        if (modelID != 0) {
            SQL = new StringBuffer().append(SQL).append(" and PLUSAMODELID = ").append(modelID).toString();
        }
        if (configID != 0) {
            SQL = new StringBuffer().append(SQL).append(" and PLUSACONFIGID = ").append(configID).toString();
        }

        Statement st2 = rap().dbStatement();
        ResultSet rs2 = st2.executeQuery(SQL);
        while (rs2.next()) {
            long assetID  = rs2.getLong(1);
            boolean inFleet = assetAttributesQualify(assetID, fleetID, null);
            // An open membership is one with REMOVED null, and a result of 0 is taken to mean the
            // asset has none for this fleet.
            long saFleetID = rap().queryLong(new StringBuffer().append(
                  "select PLUSASAFLEETID from PLUSASAFLEET where ASSETID = ").append(assetID)
                       .append(" and FLEETID = ").append(fleetID).append(" and REMOVED is null").toString());
            // Only two of the four combinations write anything: qualifying with no open row
            // inserts, and not qualifying with an open row closes it. The other two leave the
            // table unchanged.
            if (inFleet && saFleetID == 0) {

                //
                // Must be added to fleet
                //

                Statement st3 = rap().dbStatement();
                ResultSet rs3 = st3.executeQuery(new StringBuffer().append(
                      " select a.ASSETUID, a.ASSETNUM, m.MODEL, f.VARIATION, r.REVISION, c.PLUSACACATID, c.ITEM, a.SERIALNUM ")
                     .append("  from ASSET a, PLUSACMMODEL m, PLUSACMCONFIG f, PLUSACMREVISION r, PLUSACACAT c ")
                     .append(" where a.ASSETID = ").append(assetID)
                     .append("    and a.STATUS = 'OPERATING'")
                     .append("    and m.PLUSACMMODELID     = a.PLUSAMODELID")
                     .append("    and f.PLUSACMCONFIGID    = a.PLUSACONFIGID")
                     .append("    and r.PLUSACMREVISIONID  = a.PLUSAREVISIONID")
                     .append("    and c.PLUSACACATID       = a.PLUSACATID").toString());
                // An asset lacking a model, config, revision or category row cannot be recorded
                // and is left out of the fleet.
                if (!rs3.next()) {
                    rs3.close();
                    st3.close();
                    continue;
                }
                long assetUID     = rs3.getLong(1);
                String assetNum   = rs3.getString(2);
                String model      = rs3.getString(3);
                String variation  = rs3.getString(4);
                int revision      = rs3.getInt(5);
                long catID        = rs3.getLong(6);
                String item       = rs3.getString(7);
                String serial     = rs3.getString(8);
                rs3.close();
                st3.close();

                // Positional insert relying on the table's column order: new sequence value, asset
                // ID, UID, asset number, model ID, model name, config ID, variation, revision,
                // category ID, item, serial, fleet ID, fleet name, the timestamp expression, and
                // an empty string last. Text values go through quote first.
                rap().update(
                    new StringBuffer().append("insert into PLUSASAFLEET values (")
                        .append(rap().getNextInSeq("PLUSASAFleet"))
                        .append(",").append(" ").append(assetID)
                        .append(", ").append(assetUID)
                        .append(", '").append(quote(assetNum)).append("',")
                        .append(" ").append(modelID)
                        .append(", '").append(quote(model)).append("', ")
                        .append(configID)
                        .append(", '").append(quote(variation)).append("', ")
                        .append(revision)
                        .append(",").append(" ").append(catID)
                        .append(", '").append(quote(item)).append("', '")
                        .append(quote(serial)).append("',").append(" ").append(fleetID)
                        .append(", '").append(quote(fleetName)).append("', ")
                        .append(rap().systimestamp())
                        .append(", '')").toString());
            } else if (!inFleet && saFleetID != 0) {

                // Membership rows are never deleted; leaving fleet is recorded by stamping
                // REMOVED, so history stays queryable.
                rap().update(
                    new StringBuffer().append("update PLUSASAFLEET set REMOVED = ")
                        .append(rap().systimestamp())
                        .append(" where PLUSASAFLEETID = ").append(saFleetID).toString());
            }
        }
        rs2.close();
        st2.close();

        // Close open rows of assets (with PLUSAREG set) that no longer pass the status, model or config filters
        PreparedStatement ps = rap().dbConn().prepareStatement(
            new StringBuffer().append("update PLUSASAFLEET set REMOVED = ")
                .append(rap().systimestamp())
                .append(" where FLEETID = ? and REMOVED is null and ASSETID in (select ASSETID from ASSET where PLUSAREG is not null)")
                .append(" and ASSETID not in (").append(SQL).append(")").toString());
        // The fleet ID is the only bound parameter; the model and config filters arrive as literal
        // text inside the embedded candidate query.
        ps.setLong(1, fleetID);
        ps.executeUpdate();
        ps.close();
        return count;
    }

    // Doubles single quotes so the value can be embedded in a SQL string literal
    private static String quote(String value) {
        // Example: it's becomes it''s. A null becomes an empty string, so it is written as an
        // empty SQL literal.
        return value == null ? "" : value.replace("'", "''");
    }
}
