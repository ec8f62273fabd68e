/*
 * Answers point-in-time questions about one asset: its model, configuration and revision, its
 * parent and installed state, and the life accumulated since a chosen event. Each public static
 * method builds a fresh SAAsset around a Rap and forwards to a private instance method. The
 * overload groups differ only in how that Rap is obtained: passed in, wrapped around a JDBC
 * Connection, or built with the no-argument constructor for the ora entry points. Build answers
 * come from SABuildNode and CMModel. Installation answers come from PLUSASAOnOff rows whose period
 * contains the date. Life values come from LFCalculateLife or, when extrapolating, from
 * LFCalculateLifeExt.
 */
package psdi.plusa.orapiranha;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

public class SAAsset extends RapLogic {

    public SAAsset (Rap rap) {
	super(rap);
    }

    // Entry points for Java callers
    public static long  modelID(Rap rap, long assetid, Date asOfDateTime) throws Exception {
	// Overloads in this group reuse the caller's Rap instead of building a new one.
	return new SAAsset(rap).modelID(assetid, asOfDateTime);
    }
    public static long configID(Rap rap, long assetid, Date asOfDateTime) throws Exception {
	return new SAAsset(rap).configID(assetid, asOfDateTime);
    }
    public static long revisionID(Rap rap, long assetid, Date asOfDateTime) throws Exception {
	return new SAAsset(rap).revisionID(assetid, asOfDateTime);
    }
    public static String series(Rap rap, long assetid, Date asOfDateTime) throws Exception {
	return new SAAsset(rap).series(assetid, asOfDateTime);
    }
    public static String model(Rap rap, long assetid, Date asOfDateTime) throws Exception {
	return new SAAsset(rap).model(assetid, asOfDateTime);
    }
    public static String modelVar(Rap rap, long assetid, Date asOfDateTime) throws Exception {
	return new SAAsset(rap).modelVar(assetid, asOfDateTime);
    }
    public static int revision(Rap rap, long assetid, Date asOfDateTime) throws Exception {
	return new SAAsset(rap).revision(assetid, asOfDateTime);
    }
    public static double ts(Rap rap, long assetid, String units, String op, Date asOfDateTime, String siteID) throws Exception {
	// ts and tsx pass units, op, date and siteID through unchanged; tsx differs only in asking
	// timeSince for extrapolated life.
	return new SAAsset(rap).ts(assetid, units, op, asOfDateTime, siteID);
    }
    public static double tsx(Rap rap, long assetid, String units, String op, Date asOfDateTime, String siteID) throws Exception {
	return new SAAsset(rap).tsx(assetid, units, op, asOfDateTime, siteID);
    }
    public static boolean isInstalled(Rap rap, long assetid, Date asOfDateTime) throws Exception {
	return new SAAsset(rap).isInstalled(assetid, asOfDateTime);
    }
    public static long parent(Rap rap, long assetid, Date asOfDateTime) throws Exception {
	return new SAAsset(rap).parent(assetid, asOfDateTime);
    }

    // Entry points for Java callers with a JDBC connection
    public static long  modelID(Connection db, long assetid, Date asOfDateTime) throws Exception {
	// Each call here wraps the Connection in a new Rap, so a series of calls builds one Rap per
	// call.
	return new SAAsset(new Rap(db)).modelID(assetid, asOfDateTime);
    }
    public static long configID(Connection db, long assetid, Date asOfDateTime) throws Exception {
	return new SAAsset(new Rap(db)).configID(assetid, asOfDateTime);
    }
    public static long revisionID(Connection db, long assetid, Date asOfDateTime) throws Exception {
	return new SAAsset(new Rap(db)).revisionID(assetid, asOfDateTime);
    }
    public static String series(Connection db, long assetid, Date asOfDateTime) throws Exception {
	return new SAAsset(new Rap(db)).series(assetid, asOfDateTime);
    }
    public static String model(Connection db, long assetid, Date asOfDateTime) throws Exception {
	return new SAAsset(new Rap(db)).model(assetid, asOfDateTime);
    }
    public static String modelVar(Connection db, long assetid, Date asOfDateTime) throws Exception {
	return new SAAsset(new Rap(db)).modelVar(assetid, asOfDateTime);
    }
    public static int revision(Connection db, long assetid, Date asOfDateTime) throws Exception {
	return new SAAsset(new Rap(db)).revision(assetid, asOfDateTime);
    }
    public static double ts(Connection db, long assetid, String units, String op, Date asOfDateTime, String siteID) throws Exception {
	return new SAAsset(new Rap(db)).ts(assetid, units, op, asOfDateTime, siteID);
    }
    public static double tsx(Connection db, long assetid, String units, String op, Date asOfDateTime, String siteID) throws Exception {
	return new SAAsset(new Rap(db)).tsx(assetid, units, op, asOfDateTime, siteID);
    }
    public static boolean isInstalled(Connection db, long assetid, Date asOfDateTime) throws Exception {
	return new SAAsset(new Rap(db)).isInstalled(assetid, asOfDateTime);
    }
    public static long parent(Connection db, long assetid, Date asOfDateTime) throws Exception {
	return new SAAsset(new Rap(db)).parent(assetid, asOfDateTime);
    }

    // Oracle integration
    public static long oraModelID(long assetid, Timestamp asOfDateTime) throws Exception {
	// The ora entry points build Rap with no arguments; oraModelID alone takes a Timestamp, which
	// is a Date subclass, and the rest take Date.
	return new SAAsset(new Rap()).modelID(assetid, asOfDateTime);
    }
    public static long oraConfigID(long assetid, Date asOfDateTime) throws Exception {
	return new SAAsset(new Rap()).configID(assetid, asOfDateTime);
    }
    public static long oraRevisionID(long assetid, Date asOfDateTime) throws Exception {
	return new SAAsset(new Rap()).revisionID(assetid, asOfDateTime);
    }
    public static String oraSeries(long assetid, Date asOfDateTime) throws Exception {
	return new SAAsset(new Rap()).series(assetid, asOfDateTime);
    }
    public static String oraModel(long assetid, Date asOfDateTime) throws Exception {
	return new SAAsset(new Rap()).model(assetid, asOfDateTime);
    }
    public static String oraModelVar(long assetid, Date asOfDateTime) throws Exception {
	return new SAAsset(new Rap()).modelVar(assetid, asOfDateTime);
    }
    public static int oraRevision(long assetid, Date asOfDateTime) throws Exception {
	return new SAAsset(new Rap()).revision(assetid, asOfDateTime);
    }
    public static double oraTS(long assetid, String units, String op, Date asOfDateTime, String siteID) throws Exception {
	return new SAAsset(new Rap()).ts(assetid, units, op, asOfDateTime, siteID);
    }
    public static double oraTSX(long assetid, String units, String op, Date asOfDateTime, String siteID) throws Exception {
	return new SAAsset(new Rap()).tsx(assetid, units, op, asOfDateTime, siteID);
    }
    public static int oraIsInstalled(long assetid, Date asOfDateTime) throws Exception {
	// Maps the installed flag to 1 or 0 for callers that need a number rather than a boolean.
	return new SAAsset(new Rap()).isInstalled(assetid, asOfDateTime) ? 1 : 0;
    }
    public static long oraParent(long assetid, Date asOfDateTime) throws Exception {
	return new SAAsset(new Rap()).parent(assetid, asOfDateTime);
    }

    /**
     * modelID, configID and revisionID each construct their own SABuildNode for the asset and
     * date, so every call repeats that lookup.
     */
    private long modelID(long assetID, Date asOfDateTime) throws RapException, SQLException {
	SABuildNode n = new SABuildNode(rap(), assetID, asOfDateTime);
	return n.modelID();
    }

    private long configID(long assetID, Date asOfDateTime) throws RapException, SQLException {
	SABuildNode n = new SABuildNode(rap(), assetID, asOfDateTime);
	return n.configID();
    }

    private long revisionID(long assetID, Date asOfDateTime) throws RapException, SQLException {
	SABuildNode n = new SABuildNode(rap(), assetID, asOfDateTime);
	return n.revisionID();
    }

    private String series(long assetID, Date asOfDateTime) throws Exception {
	// series and model both resolve the model id at the date first and then let CMModel turn it
	// into text.
	long modelID = modelID(assetID, asOfDateTime);
	return CMModel.modelSeries(rap(), modelID);
    }

    private String model(long assetID, Date asOfDateTime) throws Exception {
	long modelID = modelID(assetID, asOfDateTime);
	return CMModel.model(rap(), modelID);
    }


    private String modelVar(long assetID, Date asOfDateTime) throws RapException, SQLException {
	// Follows config to build to model for the configuration in force at the date and returns
	// model and variation joined by '$'; for example, model A1 with variation 02 gives 'A1$02'.
	// configID runs while the SQL text is being built.
	String SQL = "select m.Model || '$' || f.Variation " +
	    " from PLUSACMConfig f, PLUSACMBuild b, PLUSACMModel m" +
	    " where f.PLUSACMConfigID = " + configID(assetID, asOfDateTime) + 
	    "   and b.PLUSACMBuildID = f.BuildID" +
	    "   and m.PLUSACMModelID = b.ModelID";
	return rap().query(SQL);
    }

    private int revision(long assetID, Date asOfDateTime) throws RapException, SQLException {
	// The revision number comes from the same SABuildNode lookup that revisionID uses.
	SABuildNode n = new SABuildNode(rap(), assetID, asOfDateTime);
	return n.revision();
    }

    private double ts(long assetID, String units, String op, Date asOfDateTime, String siteID) throws Exception, SQLException {
	return timeSince(assetID, units, op, false, asOfDateTime, siteID);
    }

    private double tsx(long assetID, String units, String op, Date asOfDateTime, String siteID) throws Exception {
	return timeSince(assetID, units, op, true, asOfDateTime, siteID);
    }

    /**
     * Dispatches on op, ignoring case, so op must be non-null. 'new' gives life since new, 'inst'
     * or 'install' gives life since the current installation, and 'rem' or 'remove' gives life
     * since the last removal. The maintenance names return fixed numbers, and any other op raises
     * RapException. The rework test uses startsWith, so 'rwrk' followed by any text also matches.
     */
    private double timeSince(long assetID, String units, String op, boolean extrapolate, Date asOfDateTime, String siteID) throws Exception {
	if ( op.equalsIgnoreCase("new") ) 
	    return timeSinceNew(assetID, units, extrapolate, asOfDateTime, siteID);
	// maintenance operators return fixed placeholder values
	if ( op.equalsIgnoreCase("insp") || op.equalsIgnoreCase("inspection") )
	    return 101;
	if ( op.equalsIgnoreCase("rep") || op.equalsIgnoreCase("repair") )
	    return 102;
	if ( op.equalsIgnoreCase("ovh") || op.equalsIgnoreCase("overhaul") )
	    return 103;
	if ( op.equalsIgnoreCase("vis") || op.equalsIgnoreCase("visit") )
	    return 104;
	if ( op.toLowerCase().startsWith("rwrk") || op.equalsIgnoreCase("rework") )
	    return 105;
	if ( op.equalsIgnoreCase("inst") || op.equalsIgnoreCase("install") )
	    return timeSinceInstall(assetID, units, extrapolate, asOfDateTime, siteID);
	if ( op.equalsIgnoreCase("rem") || op.equalsIgnoreCase("remove") )
	    return timeSinceLastRemove(assetID, units, extrapolate, asOfDateTime, siteID);

	throw new RapException("Operator " + op + "not recognized");
    }


    /**
     * Life at asOfDateTime comes straight from LFCalculateLife, or from LFCalculateLifeExt when
     * extrapolate is set; the literal 0 and false arguments are passed unchanged on every call.
     */
    private double timeSinceNew(long assetID, String units, boolean extrapolate, Date asOfDateTime, String siteID) throws Exception {
	if ( ! extrapolate ) {
	    return LFCalculateLife.calcLife(rap(), assetID, units, asOfDateTime, 0, siteID);
	} else {
	    return LFCalculateLifeExt.calcLifeExt(rap(), assetID, units, asOfDateTime, false, 0, siteID);
	}
    }


    private double timeSinceLastMaintenance(long assetID, String units, String op, boolean extrapolate, Date asOfDateTime, String siteID) throws Exception {
	// get last maintenance action before given date
	String SQL = "select ReportDate from WorkOrder" + 
	    " where AssetNum = " + assetID +
	    "   and ReportDate <= " + RapDate.dbToDate(rap(), asOfDateTime) +
	    "   and Description = like '" + op.toUpperCase() + "%'" +
	    " order by ReportDate desc";
	Date report = rap().queryDate(SQL);
	if ( report == null ) {
	    // if no maintenance actions given, fall back to time since new
	    return timeSinceNew(assetID, units, extrapolate, asOfDateTime, siteID);
	}

	// difference last report and present date, in hours
	Date now = RapDate.dateNow(rap());
	return (now.getTime() - report.getTime()) / 3600000L;
    }


    /**
     * Finds the OnTime of the installation whose period contains asOfDateTime, meaning OnTime is
     * at or before the date and OffTime is empty or later, and only rows that have a parent
     * qualify.
     */
    private double timeSinceInstall(long assetID, String units, boolean extrapolate, Date asOfDateTime, String siteID) throws Exception {
	// get install time of the installation active at given date
	String SQL = "select OnTime from PLUSASAOnOff" + 
	    " where AssetID = " + assetID +
	    "   and OnTime <= " + RapDate.dbToDate(rap(), asOfDateTime) +
	    "   and (OffTime is null or OffTime > " + RapDate.dbToDate(rap(), asOfDateTime) + ")" +
	    "   and ParentAssetID is not null";
	Date onTime = rap().queryDate(SQL);
	if ( onTime == null ) {
	    // not installed at given date; assume zero.
	    return 0;
	}
	// Life accrued between installation and the date; for example, life 1200 at the date and 950
	// at OnTime gives 250.
	return lifeDiff(assetID, units, extrapolate, onTime, asOfDateTime, siteID);
    }


    /**
     * Uses the latest OffTime strictly before the date. A removal exactly at asOfDateTime fails
     * both the isInstalled test (OffTime > date) and this query (OffTime < date), so an earlier
     * removal is used, or 0 is returned when there is none.
     */
    private double timeSinceLastRemove(long assetID, String units, boolean extrapolate, Date asOfDateTime, String siteID) throws Exception {
	if (isInstalled(assetID, asOfDateTime)) {
	    // currently installed; assume zero.
	    return 0;
	}
	// get last remove time before given date
	String SQL = "select OffTime from PLUSASAOnOff" + 
	    " where AssetID = " + assetID +
	    "   and OffTime is not null" +
	    "   and OffTime < " + RapDate.dbToDate(rap(), asOfDateTime) +
	    "   and ParentAssetID is not null" + 
	    " order by OffTime desc";
	Date offTime = rap().queryDate(SQL);
	if ( offTime == null ) {
	    // never removed before given date; assume zero.
	    return 0;
	}
	// Same subtraction as timeSinceInstall, measured from the removal instead of the installation.
	return lifeDiff(assetID, units, extrapolate, offTime, asOfDateTime, siteID);
    }

    /**
     * Value at d2 minus value at d1, both from the calculator chosen by extrapolate, so the result
     * is negative when d1 falls after d2.
     */
    private double lifeDiff(long assetID, String units, boolean extrapolate, Date d1, Date d2, String siteID) throws Exception {
	if ( ! extrapolate ) {
	    return LFCalculateLife.calcLife(rap(), assetID, units, d2, 0, siteID) -
		LFCalculateLife.calcLife(rap(), assetID, units, d1, 0, siteID);
	} else {
	    return LFCalculateLifeExt.calcLifeExt(rap(), assetID, units, d2, false, 0, siteID) -
		LFCalculateLifeExt.calcLifeExt(rap(), assetID, units, d1, false, 0, siteID);
	}
    }


    /**
     * Uses the same period condition as timeSinceInstall and parent: a row with a parent whose
     * OnTime is at or before the date and whose OffTime is empty or after it. Any matching id
     * above 0 counts as installed.
     */
    private boolean isInstalled(long assetID, Date asOfDateTime) throws RapException {
	String SQL = "select PLUSASAOnOffID from PLUSASAOnOff" +
	    " where AssetID = " + assetID +
	    "   and OnTime <= " + RapDate.dbToDate(rap(), asOfDateTime) +
	    "   and (OffTime is null or OffTime > " + RapDate.dbToDate(rap(), asOfDateTime) + ")" +
	    "   and ParentAssetID is not null";
	return rap().queryLong(SQL) > 0;
    }

    /**
     * Returns the ParentAssetID of a row meeting that same period condition, so it agrees with
     * isInstalled on which dates have a parent.
     */
    private long parent(long assetID, Date asOfDateTime) throws RapException {
	String SQL = "select ParentAssetID from PLUSASAOnOff" +
	    " where AssetID = " + assetID +
	    "   and OnTime <= " + RapDate.dbToDate(rap(), asOfDateTime) +
	    "   and (OffTime is null or OffTime > " + RapDate.dbToDate(rap(), asOfDateTime) + ")" +
	    "   and ParentAssetID is not null";
	return rap().queryLong(SQL);
    }


}
