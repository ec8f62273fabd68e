/*
 * Resolves which value of a configuration attribute applies to an asset at a given date, following
 * the asset's installation chain upward. calcAttr reads the attribute's OVERWRITESUBS flag.
 * calculateAttr then takes the asset's latest PLUSASAATTR row at or before the date and recurses
 * into the parent found in PLUSASAONOFF, choosing between the two results. When nothing is found,
 * the attribute's default from SAAttrSet.getDefault is used. The static wrappers look the
 * attribute up by id or by name and return an SAAttrSet, its text value, or the time since it was
 * set.
 */
package psdi.plusa.orapiranha;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Date;

public class SAAttr extends RapLogic {

    public SAAttr (Rap rap) {
	super(rap);
    }


    public static SAAttrSet calcAttr(Rap rap, long assetID, long attrID, Date asOfDateTime) throws RapException, SQLException {
	return new SAAttr(rap).calcAttr(assetID, attrID, asOfDateTime);
    }

    public static String calcAttr(Connection dbConn, long assetID, long attrID, Date asOfDateTime) throws Exception {
	return new SAAttr(new Rap(dbConn)).calcAttr(assetID, attrID, asOfDateTime).getValue();
    }

    public static String calcAttr(Connection dbConn, long assetID, String name, Date asOfDateTime) throws Exception {
	Rap rap = new Rap(dbConn);
	// Names are looked up with quotes doubled by escapeLiteral before the resolved id is handed to
	// calcAttr.
	long attrID = rap.queryLong("select PLUSACMATTRID from PLUSACMATTR where NAME = '" + escapeLiteral(name) + "'");
	return new SAAttr(rap).calcAttr(assetID, attrID, asOfDateTime).getValue();
    }

    public static String oraCalcAttr(long assetID, String name, Timestamp asOfDateTime) throws Exception {
	Rap rap = new Rap();
	long attrID = rap.queryLong("select PLUSACMATTRID from PLUSACMATTR where NAME = '" + escapeLiteral(name) + "'");
	SAAttrSet a = new SAAttr(rap).calcAttr(assetID, attrID, asOfDateTime);
	// If no value and no default resolve, a has value id 0, and this returns "<unknown>" rather
	// than failing.
	if ( a == null || a.getAttrVID() == 0 ) {
	    return "<unknown>";
	}
	return a.getValue();
    }

    public static double oraTimeSinceAttr(long assetID, String name, Timestamp asOfDateTime) throws Exception {
	Rap rap = new Rap();
	long attrID = rap.queryLong("select PLUSACMATTRID from PLUSACMATTR where NAME = '" + escapeLiteral(name) + "'");
	SAAttrSet a = new SAAttr(rap).calcAttr(assetID, attrID, asOfDateTime);
	if ( a == null ) {
	    return 0;
	}
	Date setDate = a.getDate();
	if ( setDate == null ) {
	    return 0;
	}
	// Milliseconds between when the resolved value was set and the date; for example, a value set
	// one hour earlier gives 3600000.
	return asOfDateTime.getTime() - setDate.getTime();
    }

    // doubles single quotes so the value stays inside its SQL string literal
    private static String escapeLiteral(String value) {
	return value == null ? null : value.replace("'", "''");
    }



    public SAAttrSet calcAttr(long assetID, long attrID, Date asOfDateTime) throws RapException, SQLException {
	// A nonzero OVERWRITESUBS lets a value set directly on the asset win outright, so the parent
	// chain is not read.
	boolean overwriteSubs = rap().queryInt("select OVERWRITESUBS from PLUSACMATTR where PLUSACMATTRID = " + attrID) != 0;
	SAAttrSet a = calculateAttr(assetID, attrID, overwriteSubs, asOfDateTime);
	if ( a == null ) {
	    // With no value on the asset or any ancestor, the attribute's default stands in.
	    a = SAAttrSet.getDefault(rap(), attrID);
	}
    	return a;
    }


    /**
     * Recursion climbs one parent per level until an asset has no parent at the date; without
     * overwriteSubs the whole chain is read. a1 is returned only when a1.supersedes(a2) is true;
     * otherwise the ancestor's result, which may be null, is returned.
     */
    private SAAttrSet calculateAttr(long assetID, long attrID, boolean overwriteSubs, Date asOfDateTime) throws RapException, SQLException {
	SAAttrSet a1 = null, a2 = null;
    
	a1 = readAttr(assetID, attrID, asOfDateTime);
	if ( overwriteSubs && a1 != null ) {
	    return a1;
	}
    
	long parent = parentAssetID(assetID, asOfDateTime);
	if ( parent != 0 ) {
	    a2 = calculateAttr(parent, attrID, overwriteSubs, asOfDateTime);
	}

	if ( a1 != null && a1.supersedes(a2) ) {
	    return a1;
	}
	return a2;
    }


    /**
     * Only the newest row at or before the date is used; a null date drops the date filter, so the
     * latest row overall is taken.
     */
    private SAAttrSet readAttr(long assetID, long attrID, Date asOfDateTime) throws RapException, SQLException {
	String SQL = "select ATTRVID, TRANSDATE from PLUSASAATTR" +
	    " where ASSETID = " + assetID +
	    "   and ATTRID = " + attrID +
	    (asOfDateTime == null ? "" : " and TRANSDATE <= " + RapDate.dbToDate(rap(), asOfDateTime)) + 
	    " order by TRANSDATE desc";
	Statement st = rap().dbStatement();
	ResultSet rs = st.executeQuery(SQL);
	SAAttrSet attr = null;
	if(rs.next()) {
	    attr = new SAAttrSet(rap(), attrID, rs.getLong(1), rs.getTimestamp(2));
	}
	rs.close();
	st.close();
	return attr;
    }

    private long parentAssetID(long assetID, Date asOfDateTime) throws RapException, SQLException {
    	// This takes the parent with the latest ONTIME at or before the date, skipping any parent
    	// whose OFFTIME is at or before the date.
    	String SQL = "select PARENTASSETID " +
	    " from PLUSASAONOFF where ASSETID = " + assetID +
            "   and PARENTASSETID is not null" +
	    (asOfDateTime == null ? "" : " and ONTIME <= " + RapDate.dbToDate(rap(), asOfDateTime) +
	     " and (OFFTIME is null or OFFTIME > " + RapDate.dbToDate(rap(), asOfDateTime) + ")") + 
	    " order by ONTIME desc";
	Statement st = rap().dbStatement();
	ResultSet rs = st.executeQuery(SQL);
	// 0 is the no-parent result that stops the upward recursion in calculateAttr, and a null date
	// drops the period filter entirely.
	long parent = 0;
	if(rs.next()) {
	    parent = rs.getLong(1);
	}
	rs.close();
	st.close();
	return parent;
    }


}
