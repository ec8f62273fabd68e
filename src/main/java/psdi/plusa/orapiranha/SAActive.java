/*
 * Measures how many milliseconds an asset spent in an active state between two dates, judged by
 * one configured attribute. Construction reads the PLUSAACTIVETIME setting from MAXVARS, or falls
 * back to SERVICEABLEDIR, in the form NAME=VALUE1,VALUE2. It resolves the attribute id and the ids
 * of the values that count as active, and caches both in two fields. calcActive then walks the
 * attribute's change history backwards from d2 to d1, while isServiceable checks a single moment;
 * both resolve values through SAAttr.calcAttr. When the attribute name matches nothing, the cached
 * id is 0 and both methods report the asset as active.
 */
package psdi.plusa.orapiranha;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;

public class SAActive extends RapLogic {

    /**
     * Default directive used when MAXVARS has no value: the text before '=' names the attribute
     * and the text after it lists the active values.
     */
    public static final String SERVICEABLEDIR = "DISPOSITION=SERVICEABLE";

    /**
     * Id of the attribute named in the directive; 0 means no match, which makes both isServiceable
     * and calcActive return early as active.
     */
    private long iDispositionAttrID;
    /**
     * Active value ids kept as decimal strings, so lookups must pass Long.toString of an id; left
     * null when iDispositionAttrID is 0, which the early returns guard.
     */
    private ArrayList iActiveAttrVIDs;

    public SAActive(Rap rap) throws RapException {
	super(rap);
	init();
    }

    // Entry points for Java callers
    public static long calcActive(Connection dbConn, long assetID, Date d1, Date d2) throws Exception {
	return new SAActive(new Rap(dbConn)).calcActive(assetID, d1, d2);
    }

    // Oracle integration
    public static long oraCalcActive(long assetID, Timestamp d1, Timestamp d2) throws Exception {
	return new SAActive(new Rap()).calcActive(assetID, d1, d2);
    }


    private void init() throws RapException {
	String activeDirective = rap().query("select VARVALUE from MAXVARS where VARNAME = 'PLUSAACTIVETIME'");
	if (activeDirective == null) {
	    activeDirective = SERVICEABLEDIR;
	}
	String attrName = Rap.split(activeDirective, "=")[0];

	iDispositionAttrID = rap().queryLong("select PLUSACMATTRID from PLUSACMATTR where NAME = '" + attrName + "'");
	if (  iDispositionAttrID != 0 ) {
	    iActiveAttrVIDs = new ArrayList();
	    // For example, 'DISPOSITION=SERVICEABLE' gives attribute DISPOSITION and the single value
	    // SERVICEABLE; any value with no PLUSACMATTRV row is left out of the list.
	    Object[] activeAttrValues = Rap.split(Rap.split(activeDirective, "=")[1], ",");
	    for (int i=0; i<activeAttrValues.length; i++) {
		long activeAttrVID = rap().queryLong("select PLUSACMATTRVID from PLUSACMATTRV where PLUSACMATTRID = " + iDispositionAttrID + " and VALUE = '" + activeAttrValues[i] + "'");
		if ( activeAttrVID != 0 ) {
		    iActiveAttrVIDs.add("" + activeAttrVID);
		}
	    }
	}

    }

    public boolean isServiceable(long assetID, Date asOf) throws RapException, SQLException {
	if ( iDispositionAttrID == 0 ) {
	    return true;
	}

	long attrVID = SAAttr.calcAttr(rap(), assetID, iDispositionAttrID, asOf).getAttrVID();
	// A resolved value id of 0, meaning no value and no default, counts as serviceable.
	if ( attrVID == 0 ) {
	    return true;
	}
	
	return iActiveAttrVIDs.contains(Long.toString(attrVID));
    }


    /**
     * Each history row closes the interval from its TRANSDATE up to the current upper bound held
     * in d2. For example, with d1=0h and d2=10h, an active row at 6h adds 4h and an inactive row
     * at 2h adds nothing. The value in force at d1 then decides whether 0h to 2h adds 2h, giving
     * 4h or 6h.
     */
    public long calcActive(long endItemAssetID, Date d1, Date d2) throws RapException, SQLException {

	if ( iDispositionAttrID == 0 ) {
	    // if attribute not defined, assume serviceable hereafter
	    return d2.getTime() - d1.getTime();
	}

	// get attribute change history from greatest d2 to least
	long activeTime = 0;
	String SQL;

	SQL = "select ATTRVID, TRANSDATE from PLUSASAATTR" +
	    " where ASSETID = " + endItemAssetID +
	    " and ATTRID = " + iDispositionAttrID +
            "   and TRANSDATE >= " + RapDate.dbToDate(rap(), d1) + 
	    "   and TRANSDATE < " +  RapDate.dbToDate(rap(), d2) +
	    " order by TRANSDATE desc";
	Statement st = rap().dbStatement();
	ResultSet rs = st.executeQuery(SQL);
	while(rs.next()) {
	    long attrVID = rs.getLong(1);
	    Date d3 = rs.getTimestamp(2);
	    boolean active = iActiveAttrVIDs.contains(Long.toString(attrVID));
	    if ( active ) {
		activeTime += d2.getTime() - d3.getTime();
	    }
	    // Moving d2 down makes the next, earlier row end its interval where this one began.
	    d2 = d3;
	}
	rs.close();
	st.close();

	// account for period from earliest attribute change in range back to d1
	long attrVID = SAAttr.calcAttr(rap(), endItemAssetID, iDispositionAttrID, d1).getAttrVID();
	// The value in force at d1 covers the span from d1 to the earliest change in range, or the
	// whole range when no change falls inside it.
	boolean active = iActiveAttrVIDs.contains(Long.toString(attrVID));
	if ( active ) {
	    activeTime += d2.getTime() - d1.getTime();
	}

	// time is milliseconds
	return activeTime;
    }

}
