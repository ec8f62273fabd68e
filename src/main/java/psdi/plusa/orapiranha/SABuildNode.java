/*
 * Resolves where an asset sat in a configuration structure at a given time. The constructor reads
 * the asset's ONOFF record and init adds its serial and cat item. The other methods then derive
 * model, build, config, revision and path from database queries on demand, walking up through
 * parent nodes that parentSABuildNode builds from the parent asset ids on the ONOFF records.
 * Results are cached in the node's fields, and the end item config is cached on the end item node,
 * so nodes that reach that same node object share one copy.
 */
package psdi.plusa.orapiranha;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;

public class SABuildNode extends VITreeNode {

    public long iOnOffID;
    public long iAssetID;
    /**
     * Parent asset id from the ONOFF record chosen by the constructor; JDBC getLong gives 0 for a
     * null column, and parentSABuildNode with exRange tries this id before querying.
     */
    public long iParentAssetID;
    public String iPosition;
    public String iLCN;
    public String iALC;
    public Date iAsOfDateTime;
    public String iSerial;
    public long iCatID;
    public String iCMItem;

    /**
     * For iModelID and iBuildID, 0 means not yet found, so a lookup that finds nothing runs again
     * on the next call.
     */
    private long iModelID;
    private long iBuildID;
    private long iPathID;
    /**
     * Two Long values, config id then revision id, filled only on the end item node by
     * endItemConfig().
     */
    private Object[] iEndItemConfig;
    /**
     * Created on first need and reused by every parent walk of this node, so whichever walk runs
     * first fixes whether the parent came from an exRange lookup.
     */
    private SABuildNode iParentNode;
    /**
     * -1 marks the revision as not read yet, since 0 is itself a revision number used by
     * revisionID().
     */
    private int iRevision = -1;

    public SABuildNode(Rap rap, long assetID, Date asOfDateTime)
            throws RapException, SQLException {
        super(rap, null);
        // get the SAONOFF record, make SABuildNode
        Statement st = rap().dbStatement();
        // Picks the ONOFF record in effect at asOfDateTime; the query has no order, so if several
        // are in effect the first row returned is used.
        String SQL =
            "select PLUSASAONOFFID, PARENTASSETID, " +
            "POSITION, LCN, ALC " +
            " from PLUSASAONOFF" +
            " where ASSETID = " + assetID +
            "   and ONTIME <= " + RapDate.dbToDate(rap(), asOfDateTime) +
            "   and (OFFTIME is null or OFFTIME > " +
                    RapDate.dbToDate(rap(), asOfDateTime) + ")";
        ResultSet rs = st.executeQuery(SQL);
        if (rs.next()) {
            // normal ONOFF
        }
        else {
            rs.close();
            // No record is in effect: the record with the earliest ONTIME is used, so a date
            // before the asset was first installed still yields a node.
            SQL =
                "select PLUSASAONOFFID, PARENTASSETID, " +
                "POSITION, LCN, ALC " +
                " from PLUSASAONOFF" +
                " where ASSETID = " + assetID +
                " order by ONTIME";
            rs = st.executeQuery(SQL);
            if (rs.next()) {
                // asset on ONOFF record is not in effect
            }
            else {
                // No ONOFF row at all for the asset means no node can be built.
                rs.close();
                st.close();
                throw new RapException("SABuildNode: PLUSASAOnOff not found");
            }
        }
        // rs sits on the chosen row from either query, so columns 1 to 5 supply the ONOFF id,
        // parent asset, position, LCN and ALC.
        init(rs.getLong(1), assetID, rs.getLong(2),
                             rs.getString(3), rs.getString(4),
                             rs.getString(5), asOfDateTime);
        rs.close();
        st.close();
        
    }

    private void init(long onOffID,
                     long assetID, long parentAssetID,
                     String position, String LCN, String ALC,
                     Date asOfDateTime)
                throws RapException, SQLException {
        // Resets the derived fields, then fills serial and cat item by one rule: latest row at or
        // before the date, else earliest row after it. With no rows, iSerial stays null and iCatID
        // stays 0.
        iOnOffID = onOffID;
        iAssetID = assetID;
        iParentAssetID = parentAssetID;
        iPosition = position;
        iLCN = LCN;
        iALC = ALC;
        iAsOfDateTime = asOfDateTime;
        iSerial = null;
        iCatID = 0;
        iCMItem = null;

        // get serial number
        Statement st = rap().dbStatement();
        String SQL =
            "select SERIAL " +
                " from PLUSASAASSETSN" +
                " where ASSETID = " + assetID +
                "   and TRANSTIME <= " +
                RapDate.dbToDate(rap(), asOfDateTime) +
                " order by TRANSTIME desc";
        ResultSet rs = st.executeQuery(SQL);
        if (rs.next()) {
            // as of serial
            iSerial = rs.getString(1);
        }
        else {
            rs.close();
            // no serial as of the date, take the earliest later one
            SQL =
                "select SERIAL " +
                    " from PLUSASAASSETSN" +
                    " where ASSETID = " + assetID +
                    "   and TRANSTIME > " +
                    RapDate.dbToDate(rap(), asOfDateTime) +
                    " order by TRANSTIME";
            rs = st.executeQuery(SQL);
            if (rs.next()) {
                iSerial = rs.getString(1);
            }
        }
        rs.close();

        // get cat item
        SQL =
            "select i.CATID, c.ITEM " +
                " from PLUSASAASSETCAT i, PLUSACACAT c" +
                " where i.ASSETID = " + assetID +
                "   and i.TRANSTIME <= " +
                RapDate.dbToDate(rap(), asOfDateTime) +
                "   and c.PLUSACACATID = i.CATID" +
                " order by i.TRANSTIME desc";
        rs = st.executeQuery(SQL);
        if (rs.next()) {
            // as of cat item
            iCatID = rs.getLong(1);
            iCMItem = rs.getString(2);
        }
        else {
            rs.close();
            // no cat item as of the date, take the earliest later one
            SQL =
                "select i.CATID, c.ITEM " +
                    " from PLUSASAASSETCAT i, PLUSACACAT c" +
                    " where i.ASSETID = " + assetID +
                    "   and i.TRANSTIME > " +
                    RapDate.dbToDate(rap(), asOfDateTime) +
                    "   and c.PLUSACACATID = i.CATID" +
                    " order by i.TRANSTIME";
            rs = st.executeQuery(SQL);
            if (rs.next()) {
                iCatID = rs.getLong(1);
                iCMItem = rs.getString(2);
            }
        }
        rs.close();
        st.close();
    }
    
    // the returned model does not necessarily match the endItem model.
    // The latter is the EndItemConfig model.
    public long modelID() throws RapException, SQLException {
        // A model of 0 is not cached, so a node with no model repeats the whole walk on each call.
        // For example, a part whose cat item has no 'E' build, under an end item whose cat item
        // maps to model 42, gets 42 from the parent's modelID().
        if (iModelID != 0) {
            return iModelID;
        }
        // try the model of the asset's cat item
        iModelID = getModelID(rap(), iCatID);
        if (iModelID != 0)
            return iModelID;

        // no model from the cat item, use the parent's
        if (iParentNode == null) {
            // exRange true lets the walk use a parent from outside the date range, so a node whose
            // ONOFF record is not in effect still finds a model.
            iParentNode = parentSABuildNode(this, iAsOfDateTime, true);
        }
        if (iParentNode == null) {
            // top node
            iModelID = initialModelID(rap(), iAssetID);
        }
        else {
            iModelID = iParentNode.modelID();
        }
        return iModelID;
    }

    public long parentModelID() throws RapException, SQLException {
        // 0 means no parent could be found; otherwise the parent's model follows the same
        // fallbacks as modelID().
        if (iParentNode == null) {
            iParentNode = parentSABuildNode(this, iAsOfDateTime, true);
        }
        if (iParentNode == null) {
            return 0;
        }
        return iParentNode.modelID();
    }

    // Uses the end item config record if one exists, else the config
    // of the end item's cat item or of its base build.
    public long configID() throws RapException, SQLException {
        Object[] endItemConfig = endItemConfig();
        // endItemConfig returns null unless both ids are nonzero, so index 0 here holds a Long.
        if (endItemConfig != null)
            return ((Long) endItemConfig[0]).longValue();

        // no EIC record exists, find configid from cat item or model
        long configID = 0;
        String SQL;
        // Without an EIC record, the config for the end item's cat item is used; when the end item
        // has no cat item, the BASE = 1 config of its build is used instead. 0 is returned when
        // the query finds no row.
        long endItemCatID = endItemCatID();
        if (endItemCatID != 0) {
            SQL = "select PLUSACMCONFIGID from PLUSACMCONFIG" +
                " where CATID = " + endItemCatID;
        }
        else {
            SQL = "select PLUSACMCONFIGID from PLUSACMCONFIG" +
                " where BUILDID = " + endItemBuildID() +
                " and BASE = 1";
        }
        Statement st = rap().dbStatement();
        ResultSet rs = st.executeQuery(SQL);
        if (rs.next()) {
            configID = rs.getLong(1);
        }
        rs.close();
        st.close();
        return configID;
    }

    public long revisionID() throws RapException, SQLException {
        // First see if the asset has an EIC (End Item Config)
        Object[] endItemConfig = endItemConfig();
        // Same null rule as in configID, so index 1 holds a Long.
        if (endItemConfig != null)
            return ((Long) endItemConfig[1]).longValue();

        // no EIC record exists, find revisionid from build
        String SQL =
            "select PLUSACMREVISIONID " +
                " from PLUSACMREVISION" +
                " where BUILDID = " + endItemBuildID() +
                "   and REVISION = 0";
        // Falls back to the row with REVISION 0 for the end item's build.
        return rap().queryLong(SQL);
    }

    public long buildID() throws RapException, SQLException {
        if (iBuildID != 0) {
            return iBuildID;
        }

        // An end item uses its model's 'E' build; other nodes with a cat item first search among
        // the children of the parent's build.
        if (isEndItem()) {
            iBuildID = rap().queryLong("select PLUSACMBUILDID from PLUSACMBUILD" +
                                       " where MODELID = " + modelID() +
                                       " and INDICATOR = 'E'");
        }
        else {
            // first try the cat item under the parent's build
            if (iCatID != 0) {
                // parentBuildID() resolves the parent's build first, which can recurse up to the
                // end item.
                iBuildID = findBuildIDWithParent(rap(), modelID(),
                        parentBuildID(), iCatID, iPosition);
            }
        }
        // if not found yet, try the model's build at this LCN, ALC and position
        if (iBuildID == 0) {
            // These fallbacks run for end items too when no 'E' build is found; LCN, ALC and
            // position come from this node's ONOFF record.
            iBuildID = findBuildIDWithModel(rap(), modelID(),
                        iLCN, iALC, iPosition);
        }
        // if still not found, try the cat item at this LCN, ALC and position
        if (iBuildID == 0) {
            iBuildID = findBuildIDWithCatID(rap(), iCatID,
                        iLCN, iALC, iPosition);
        }
        return iBuildID;
    }

    public long parentBuildID() throws RapException, SQLException {
        // Same parent walk as modelID(); 0 when there is no parent or the parent has no build.
        if (iParentNode == null) {
            iParentNode = parentSABuildNode(this, iAsOfDateTime, true);
        }
        if (iParentNode == null) {
            return 0;
        }
        return iParentNode.buildID();
    }

    public long endItemBuildID() throws RapException, SQLException {
        SABuildNode sys = endItemSABuildNode();
        if (sys == null)
            return 0;
        return sys.buildID();
    }

    public long endItemInstallPointBuildID()
                throws RapException, SQLException {
        // Returns 0 when no end item is found above this node.
        SABuildNode sys = endItemSABuildNode();
        if (sys == null)
            return 0;

        // the end item's LCN and ALC within its parent's model
        SABuildNode p = parentSABuildNode(sys, sys.iAsOfDateTime, false);
        // exRange false: unless sys already has a tree parent, only a parent in effect at the date
        // counts, so an end item not installed then gives 0.
        if (p == null)
            return 0;

        String SQL =
                "select PLUSACMBUILDID " +
                " from PLUSACMBUILD" +
                " where MODELID = " + p.modelID() +
                "   and LCN = '" + escapeQuotes(sys.iLCN) + "'" +
                "   and ALC = '" + escapeQuotes(sys.iALC) + "'";
        return rap().queryLong(SQL);
    }

    public long pathID() throws RapException, SQLException {
        if (iPathID != 0) {
            return iPathID;
        }
        String SQL;
        // The install point build belongs to the parent's model, so the join looks for a path of
        // this node's model that has a step at that build; with no install point, any path of the
        // model is taken.
        long buildID = endItemInstallPointBuildID();
        // now get pathid
        if (buildID != 0) {
            // try get pathid from path which includes installpoint
            SQL =
                "select p.PLUSACMPATHID " +
                    " from PLUSACMPATH p, PLUSACMSTEP s" +
                    " where p.MODELID = " + modelID() +
                    "   and s.PATHID = p.PLUSACMPATHID" +
                    "   and s.BUILDID = " + buildID;
        }
        else {
            // get a typical path from the model
            SQL = "select PLUSACMPATHID " +
                " from PLUSACMPATH" +
                " where MODELID = " + modelID();
        }
        return rap().queryLong(SQL);
    }

    public int revision() throws RapException, SQLException {
        if (iRevision != -1)
            return iRevision;

        String SQL = "select REVISION from PLUSACMREVISION" +
                     " where PLUSACMREVISIONID = " + revisionID();
        // The long is narrowed to int, and storing it replaces the -1 marker so later calls skip
        // the query.
        iRevision = (int) rap().queryLong(SQL);
        return iRevision;
    }

    public long endItemCatID() throws RapException, SQLException {
        SABuildNode sys = endItemSABuildNode();
        if (sys == null)
            return 0;
        return sys.iCatID;
    }

    public String endItemSerial() throws RapException, SQLException {
        SABuildNode sys = endItemSABuildNode();
        if (sys == null)
            return null;
        return sys.iSerial;
    }

    public boolean isEndItem() throws RapException, SQLException {
        // A node is an end item when its cat item maps through PLUSACMXCAT to a build flagged
        // INDICATOR 'E'; cat id 0 never is.
        return getModelID(rap(), iCatID) != 0;
    }

    public static boolean isEndItem(Rap rap, long assetID)
                throws RapException, SQLException {
        String SQL = "select PLUSACATID from ASSET " +
                     "where ASSETID = " + assetID;
        // The cat id comes from the ASSET row, not from the time-based cat records init reads, so
        // for a past date this can differ from the instance check on the same asset.
        long catID = rap.queryLong(SQL);
        return getModelID(rap, catID) != 0;
    }

    public SABuildNode endItemSABuildNode()
                throws RapException, SQLException {
        // Walks up with exRange true until a node is an end item, recursing once per level; null
        // when the parents run out first.
        if (isEndItem())
            return this;
        if (iParentNode == null) {
            iParentNode = parentSABuildNode(this, iAsOfDateTime, true);
        }
        if (iParentNode == null) {
            return null;
        }
        return iParentNode.endItemSABuildNode();
    }

    public SABuildNode topSABuildNode() throws RapException, SQLException {
        // Uses exRange false, so only parents in effect at the date are followed, unless
        // iParentNode was already set by another walk.
        if (iParentNode == null) {
            iParentNode = parentSABuildNode(this, iAsOfDateTime, false);
        }
        if (iParentNode == null) {
            return this;
        }
        return iParentNode.topSABuildNode();
    }

    private SABuildNode parentSABuildNode(SABuildNode n,
                                         Date asOfDate, boolean exRange)
                throws RapException, SQLException {
        // A parent already linked in the tree is returned without any query.
        if (n.hasParent()) {
            return (SABuildNode) n.parent();
        }
        // with exRange, start from the parent on the node's own ONOFF record
        long parentAssetID = 0;
        if (exRange)
            parentAssetID = n.iParentAssetID;
        if (parentAssetID == 0) {
            // look the parent up on the ONOFF records
            parentAssetID = parentAssetID(rap(), n, asOfDate, exRange);
            if (parentAssetID == 0)
                return null;
        }
        // Each new parent is built at the same as-of date, so the whole chain is read at one
        // moment.
        return new SABuildNode(rap(), parentAssetID, asOfDate);
    }

    // [0] is configid, [1] is revisionid.
    // For a non-endItem these are the values of its end item.
    public Object[] endItemConfig()
                throws RapException, SQLException {
        SABuildNode sys = endItemSABuildNode();
        if (sys == null)
            return null;
        // The result is stored on the end item node, so later calls from that node or through it
        // skip the query.
        if (sys.iEndItemConfig != null)
            return sys.iEndItemConfig;

        sys.iEndItemConfig = endItemConfig(rap(), sys.iAssetID,
                sys.iAsOfDateTime);
        return sys.iEndItemConfig;
    }

    public static Object[] endItemConfig(Rap rap, long endItemAssetID,
                            Date asOfDateTime) throws RapException, SQLException {
        // Uses the latest EIC row at or before the date, else the earliest row after it.
        String SQL =
            "select CONFIGID, REVISIONID " +
                " from PLUSASAEICONFIG" +
                " where ASSETID = " + endItemAssetID +
                "   and TRANSTIME <= " +
                RapDate.dbToDate(rap, asOfDateTime) +
                " order by TRANSTIME desc";
        Statement st = rap.dbStatement();
        ResultSet rs = st.executeQuery(SQL);
        long endItemConfigID = 0;
        long endItemRevisionID = 0;
        if (rs.next()) {
            endItemConfigID = rs.getLong(1);
            endItemRevisionID = rs.getLong(2);
        }
        else {
            rs.close();
            SQL =
                "select CONFIGID, REVISIONID " +
                    " from PLUSASAEICONFIG" +
                    " where ASSETID = " + endItemAssetID +
                    "   and TRANSTIME > " +
                    RapDate.dbToDate(rap, asOfDateTime) +
                    " order by TRANSTIME";
            rs = st.executeQuery(SQL);
            if (rs.next()) {
                endItemConfigID = rs.getLong(1);
                endItemRevisionID = rs.getLong(2);
            }
        }
        rs.close();
        st.close();
        // A row with either id 0, or no row, gives null, which makes the callers fall back to cat
        // item and build lookups.
        if (endItemConfigID != 0 && endItemRevisionID != 0)
            return new Object[] {new Long(endItemConfigID),
                                 new Long(endItemRevisionID)};
        else
            return null;
    }

    private static long getModelID(Rap rap, long iCatID)
                throws RapException, SQLException {
        // Cat id 0 means no cat item, so 0 is returned without a query.
        if (iCatID == 0)
            return 0;
        String SQL =
            "select b.MODELID " +
                " from PLUSACMXCAT c, PLUSACMBUILD b" +
                " where c.CATID = " + iCatID +
                "   and b.BUILDITEMID = c.BUILDITEMID" +
                "   and b.INDICATOR = 'E'";
        return rap.queryLong(SQL);
    }

    private static long parentAssetID(Rap rap, SABuildNode n,
                                     java.util.Date asOfDate, boolean exRange)
                throws RapException, SQLException {
        // Example: rows with ONTIME 10 to 30 under parent 7, and ONTIME 50 onward under parent 8.
        // At time 20 this query returns 7. At time 40 none is in effect; with exRange the next
        // query returns 7, without it the result is 0. At time 5 only the last query matches,
        // returning 7.
        String SQL =
            "select PARENTASSETID from PLUSASAONOFF " +
                "where ASSETID = " + n.iAssetID +
                "   and PARENTASSETID is not null" +
                "   and ONTIME <= " + RapDate.dbToDate(rap, asOfDate) +
                "   and (OFFTIME is null or " +
                "        OFFTIME > " + RapDate.dbToDate(rap, asOfDate) + ")" +
                " order by ONTIME desc";
        Statement st = rap.dbStatement();
        ResultSet rs = st.executeQuery(SQL);
        long parentAssetID = 0;
        if (rs.next()) {
            parentAssetID = rs.getLong(1);
        }
        else if (exRange) {
            rs.close();
            // no parent in effect: take the latest earlier one,
            //     else the earliest later one
            SQL =
                "select PARENTASSETID from PLUSASAONOFF " +
                    "where ASSETID = " + n.iAssetID +
                    "   and PARENTASSETID is not null" +
                    "   and ONTIME <= " + RapDate.dbToDate(rap, asOfDate) +
                    " order by ONTIME desc";
            rs = st.executeQuery(SQL);
            if (rs.next()) {
                parentAssetID = rs.getLong(1);
            }
            else {
                rs.close();
                SQL =
                    "select PARENTASSETID from PLUSASAONOFF " +
                        "where ASSETID = " + n.iAssetID +
                        "   and PARENTASSETID is not null" +
                        " and ONTIME >= " + RapDate.dbToDate(rap, asOfDate) +
                        " order by ONTIME";
                rs = st.executeQuery(SQL);
                if (rs.next()) {
                    parentAssetID = rs.getLong(1);
                }
            }
        }
        rs.close();
        st.close();
        return parentAssetID;
    }

    private static long findBuildIDWithParent(Rap rap, long modelID,
                                             long parentBuildID, long catID,
                                             String position)
                throws RapException, SQLException {
        String SQL = null;
        // A child build of the parent has an LCN starting with the parent's LCN and an indenture
        // one deeper: for a parent with LCN A1 at indenture 2, builds with LCN like A1% at
        // indenture 3 are searched.
        if (parentBuildID != 0) {
            // On DB2 the parent's LCN and indenture are read first and written into the SQL as
            // literals, in place of the self-join used in the other branch.
            if (rap.isDB2()) {
                Statement st = rap.dbStatement();
                // on DB2 read the parent's LCN and indenture first
                ResultSet rs = st.executeQuery(
                    "select lcn, indenture from plusacmbuild " +
                    "where plusacmbuildid = " + parentBuildID);
                if (rs.next()) {
                    SQL =
                        "select b2.PLUSACMBUILDID " +
                            " from PLUSACMBUILD b2, PLUSACMXCAT c" +
                            " where b2.MODELID = " + modelID +
                            "   and b2.LCN like '" + escapeQuotes(rs.getString(1)) + "%'" +
                            "   and b2.INDENTURE = " + (rs.getInt(2) + 1) +
                            "   and b2.BUILDITEMID = c.BUILDITEMID" +
                            "   and c.CATID = " + catID;
                }
                rs.close();
                st.close();
            }
            else {
                SQL =
                    "select b2.PLUSACMBUILDID " +
                    " from PLUSACMBUILD b, PLUSACMBUILD b2, PLUSACMXCAT c" +
                    " where b.PLUSACMBUILDID = " + parentBuildID +
                    "   and b2.MODELID = " + modelID +
                    "   and b2.LCN like b.LCN || '%'" +
                    "   and b2.INDENTURE = b.INDENTURE + 1" +
                    "   and b2.BUILDITEMID = c.BUILDITEMID" +
                    "   and c.CATID = " + catID;
            }
        }
        // Parent build 0, or on DB2 a parent build id with no row, leaves SQL null, so the search
        // covers the whole model.
        if (SQL == null) {
            SQL = 
                "select b2.PLUSACMBUILDID " +
                    " from PLUSACMBUILD b2, PLUSACMXCAT c" +
                    " where b2.MODELID = " + modelID +
                    "   and b2.BUILDITEMID = c.BUILDITEMID" +
                    "   and c.CATID = " + catID;
        }
        // A null or empty position matches only builds whose POSITION is null.
        if (position != null && !position.equals(""))
            SQL += " and b2.POSITION = '" + escapeQuotes(position) + "'";
        else
            SQL += " and b2.POSITION is null";
        return rap.queryLong(SQL);
    }

    private static long findBuildIDWithModel(Rap rap, long modelID,
                                       String LCN, String ALC, String position)
                throws RapException, SQLException {
        // Exact LCN and ALC match within the model, with the same position rule as
        // findBuildIDWithParent.
        String SQL = 
            "select PLUSACMBUILDID from PLUSACMBUILD" +
                " where MODELID = " + modelID +
                "   and LCN = '" + escapeQuotes(LCN) + "'" +
                "   and ALC = '" + escapeQuotes(ALC) + "'";
        if (position != null && !position.equals(""))
            SQL += " and POSITION = '" + escapeQuotes(position) + "'";
        else
            SQL += " and POSITION is null";
        return rap.queryLong(SQL);
    }

    private static long findBuildIDWithCatID(Rap rap, long catID,
                                       String LCN, String ALC, String position)
                throws RapException, SQLException {
        // Ignores the model: any build of this cat item at the LCN, ALC and position matches.
        String SQL = 
            "select b.PLUSACMBUILDID" +
            " from PLUSACMXCAT c, PLUSACMBUILD b" +
            " where c.CATID = " + catID +
            "   and b.BUILDITEMID = c.BUILDITEMID" +
            "   and b.LCN = '" + escapeQuotes(LCN) + "'" +
            "   and b.ALC = '" + escapeQuotes(ALC) + "'";
        if (position != null && !position.equals(""))
            SQL += " and b.POSITION = '" + escapeQuotes(position) + "'";
        else
            SQL += " and b.POSITION is null";
        return rap.queryLong(SQL);
    }

    private static String escapeQuotes(String value) {
        // Doubling each single quote keeps the value inside the SQL string literal; String.valueOf
        // turns null into the text null, so a null LCN or ALC is compared with that text.
        return String.valueOf(value).replace("'", "''");
    }

    public static long initialModelID(Rap rap, long assetID)
                throws RapException, SQLException {
        // Reads the model on the ASSET row; modelID() uses it only for a top node whose cat item
        // supplies no model.
        String SQL =
            "select PLUSAMODELID " +
                " from ASSET" +
                " where ASSETID = " + assetID;
        return rap.queryLong(SQL);
    }

}
