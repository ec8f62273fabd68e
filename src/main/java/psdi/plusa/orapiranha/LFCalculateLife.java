/*
 * Calculates an asset's accumulated meter life at a date, and the delta that an Actual reading
 * adds, from the METERREADING, ASSETMETER and PLUSASAONOFF tables. calculateLife anchors on the
 * latest Actual reading or the meter's anchor count, then sum adds the meter growth to the
 * requested date: the component's own readings, promoted readings of child components when the
 * asset is a platform, and growth inherited from parents over install periods. Meter names
 * beginning with "$" are formulas whose meter tokens are replaced by computed numbers and
 * evaluated by the database. The delta methods run calculateLife with the reading excluded, and
 * declare uses that delta to adjust the following DELTA reading. iExcludeMeterReadingID is set at
 * the start of calculateLife and read by every latestReading query afterwards, so an instance
 * computes one life at a time.
 */
package psdi.plusa.orapiranha;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

/**
 *  Calculate an item's life from its meter readings.
 *
 */
public class LFCalculateLife extends RapLogic {

    // Members
    long iForecastID;   
    /**
     * When greater than zero, latestReading leaves out the reading with this ID, so that a life
     * can be computed as if that reading did not exist.
     */
    long iExcludeMeterReadingID;

    public LFCalculateLife(Rap rap) {
        super(rap);
    }

    public static double calcLife(Rap rap, long assetID, String meterName, Date asOf, long forecastID, String siteID) throws RapException, SQLException {
        // An exclusion ID of 0 means no reading is left out.
        return new LFCalculateLife(rap).calculateLife(assetID, meterName, asOf, 0, forecastID, siteID);
    }

    public static double calcLife(Connection dbConn, long assetID, String meterName, Date asOf, long forecastID, String siteID) throws Exception {
        return new LFCalculateLife(new Rap(dbConn)).calculateLife(assetID, meterName, asOf, 0, forecastID, siteID);
    }
    
    public static double oraCalcLife(long assetID, String meterName, Timestamp asOf, String siteID) throws Exception {
        // The forecast ID is fixed at 0 for this entry point.
        return new LFCalculateLife(new Rap()).calculateLife(assetID, meterName, asOf, 0, 0, siteID);
    }

    public static double calcDelta(Rap rap, long meterReadingID, String siteID) throws RapException, SQLException {
        return new LFCalculateLife(rap).calculateDelta(meterReadingID, siteID);
    }

    public static double calcDelta(Connection dbConn, long meterReadingID, String siteID) throws Exception {
        return new LFCalculateLife(new Rap(dbConn)).calculateDelta(meterReadingID, siteID);
    }

    public static double oraCalcDelta(long meterReadingID, String siteID) throws Exception {
        return new LFCalculateLife(new Rap()).calculateDelta(meterReadingID, siteID);
    }

    public static double calculateDelta(Rap rap, long meterReadingID, long assetID, String meterName,
                                    double reading, Date readingDate, long forecastID, String siteID
        ) throws RapException, SQLException {
        return new LFCalculateLife(rap).calculateDelta(meterReadingID, assetID, meterName, reading, readingDate, forecastID, siteID);
    }

    public static double calculateDelta(Connection dbConn, long meterReadingID, long assetID, String meterName,
                                    double reading, Date readingDate, long forecastID, String siteID
     ) throws Exception {
        return new LFCalculateLife(new Rap(dbConn)).calculateDelta(meterReadingID, assetID, meterName, reading, readingDate, forecastID, siteID);
    }

    /**
     * Anchors on a reading and adds the growth up to asOf, rounded to five decimals. The exclusion
     * ID is stored on the instance before any query runs, because latestReading reads it from the
     * field rather than from a parameter.
     */
    public double calculateLife(long assetID, String meterName, Date asOf, long excludeMeterReadingID, long forecastID, String siteID) throws RapException, SQLException {
        iForecastID = forecastID;
        iExcludeMeterReadingID = excludeMeterReadingID;
        if (asOf == null) {
            asOf = RapDate.dateNow(rap());
        }

        // A name with a single leading "$" is first tried as a static formula. A "$$" name, or a
        // "$" name with no static formula, falls through to calc, where sum treats any "$" name as
        // a dynamic formula.
        if (meterName.startsWith("$") && meterName.startsWith("$$") == false) {
            String formula = CMFormula.getStaticFormula(rap(), meterName);
            if (formula != null) {
                return LFCalculateLife.life5(evalStaticFormula(assetID, formula, asOf, siteID));
            }
        }
        return LFCalculateLife.life5(calc(assetID, meterName, asOf, siteID));

    }

    /**
     * Rounds to five decimal places, for example 12.3456789 gives Math.round(1234567.89) =
     * 1234568, which becomes 12.34568.
     */
    public static double life5(double count) {
        return (double)Math.round(count*100000D)/100000D;
    }

    /**
     * Doubles single quotes so the value can be placed inside an SQL string literal.
     */
    static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Takes the anchoring reading from componentReading and moves it to date d. With an Actual of
     * 1000 before d and growth of 50 between the two dates, the result is 1050. An anchor dated
     * after d has the growth between d and the anchor subtracted instead.
     */
    private double calc(long assetID, String meterName, Date d, String siteID) throws RapException, SQLException {
        Reading r = componentReading(assetID, meterName, d, siteID);

        if (r.date.getTime() <= d.getTime()) {
            return r.count + sum(assetID, meterName, r.date, d, 0, siteID);
        } else {
            return r.count - sum(assetID, meterName, d, r.date, 0, siteID);
        }
    }
    
    /**
     * Sum the meter for the time period given, usually representing an install period,
     * possibly included in a formula.
     */
    private double sum(long assetID, String meterName, Date d1, Date d2, int ref, String siteID) throws RapException, SQLException {
        // ref counts the nesting depth through dynamic formulas. The eleventh level throws, so a
        // formula that refers back to itself stops with an error instead of recursing without end.
        if (++ref > 10) throw new RapException("Meter [" + meterName + "] has a formulaic circular reference");

        double count = 0;
        if (! meterName.startsWith("$")) {
            // Component
            count = componentDelta(assetID, meterName, d1, d2, siteID);
            // Promoted readings are added only at the top level, so a platform's promoted counts
            // are not added again inside nested formula terms.
            if (ref == 1 && isPlatform(rap(), assetID, d1)) {
                count += sumPromoted(assetID, meterName, d1, d2, siteID);
            }
            count += sumInherited(assetID, meterName, d1, d2, siteID);
            return count;
        } else {
            // Dynamic formula - which one applies depends on the configuration of each install event
            LFInstall install = new LFInstall(rap(), assetID, d1, d2);
            Vector v1 = install.events();
            Iterator i1 = v1.iterator();

            while (i1.hasNext()) {
                LFInstall.Event e = (LFInstall.Event)i1.next();
                // The loop stops at the first event that has no end date, so later events are not
                // added.
                if (e.iD2 == null) break;

                long formulaID = CMFormula.getDynamicFormulaID(
                                    rap(), e.iRev, e.iPathID, e.iConfigID, e.iEICatID, e.iEISerial, e.iBuildID, meterName);
                String formula = CMFormula.readFormula(rap(), formulaID);
                if (formulaID > 0) {
                    count += evalDynamicFormula(assetID, formula, e.iD1, e.iD2, ref, siteID);
                }
            }
            return count;
        }
    }

    /**
     * Replaces each wrapped meter token in the formula with that meter's life at date d, then
     * evaluates the resulting arithmetic.
     */
    private double evalStaticFormula(
        long assetID, String formula, Date d, String siteID) throws RapException, SQLException {
        String[]meterNames = CMFormula.getMeterNames(rap(), formula);
        for (int i=0; i<meterNames.length; i++) {
            String wrappedName   = meterNames[i];
            // Strips the first and last characters of the token that wrap the meter name.
            String meterName   = wrappedName.substring(1, wrappedName.length()-1);
            double v    = calc(assetID, meterName, d, siteID);

            formula = Rap.replace(formula, wrappedName, "" + v);
        }
        return eval(formula);
    }

    /**
     * Works like evalStaticFormula, except each meter contributes its growth over d1 to d2 through
     * sum. ref is passed through so the depth limit covers the whole chain of formulas.
     */
    private double evalDynamicFormula(
        long assetID, String formula, Date d1, Date d2, int ref, String siteID) throws RapException, SQLException {
        String[]meterNames = CMFormula.getMeterNames(rap(), formula);
        for (int i=0; i<meterNames.length; i++) {
            String wrappedName   = meterNames[i];
            String meterName   = wrappedName.substring(1, wrappedName.length()-1);
            double v    = sum(assetID, meterName, d1, d2, ref, siteID);

            formula = Rap.replace(formula, wrappedName, "" + v);
        }
        return eval(formula);
    }

    private double eval(String formula) throws RapException {
        double count = 0;
        try {
            // The formula text is placed directly into a select against the database's system
            // table, so the database does the arithmetic. The single returned value is parsed as a
            // double.
            count = Double.parseDouble(rap().query("select " + formula + " from " + rap().systable()));
        } catch (Exception ex) {
            throw new RapException("Formula " + formula + " failed to evaluate");
        }
        return count;
    }

    /**
     * Determine if the asset is a platform: it is not installed at the given date
     * and its model is not marked installable.
     */
    public static boolean isPlatform(Rap rap, long assetID, Date d) throws RapException {
        try {
            if (SAAsset.isInstalled(rap, assetID, d)) return false;

            long modelID = 0;
            // A failed model lookup is swallowed and leaves modelID at 0, so the Installable query
            // still runs with that ID.
            try {
                modelID = SAAsset.modelID(rap, assetID, d);
            } catch (Exception ex) {
            }

            String SQL =
                "select Installable " +
                "from PLUSACMModel " +
                "where PLUSACMModelID = " + modelID;

            if (rap.queryInt(SQL) != 1) {
                return true;
            }

            return false;

        } catch (Exception ex) {
            throw new RapException(ex.toString());
        }
    }

    /**
     * Sum the promoted readings of the components installed in the platform during the date range.
     * 
     * Query the PLUSASAONOFF table looking for AssetID that are children of this platform asset, that
     * overlap the date range.
     *
     * For each install, query the MeterReading table for promoted readings within the install period.
     */
    private double sumPromoted(long assetID, String meterName, Date d1, Date d2, String siteID) throws RapException, SQLException {
        // Selects the live ('L') child installs of this platform whose on/off period overlaps d1
        // to d2. Zero-length or inverted periods are excluded by OffTime > OnTime.
        String SQL =
            "select AssetID, OnTime, OffTime " +
            "from PLUSASAONOFF " +
            "where ParentAssetID = " + assetID + " " +
            "   and AssetID is not null " +
            "   and LCN = 'L' " +
            "   and OnTime <= " + RapDate.dbToDate(rap(), d2) + " " +
            "   and (OffTime is null or OffTime > " + RapDate.dbToDate(rap(), d1) + ") " +
            "   and (OffTime is null or OffTime > OnTime)";

        RapResultSet rs1 = rap().select(SQL);
        double count = 0;
        while (rs1.next()) {
            long componentAssetID = rs1.getLong(1);
            Date d3 = rs1.getDate(2);
            // Clips the install period to the requested range. An install running from before d1
            // to after d2 is treated as d1 to d2.
            if (d3.getTime() < d1.getTime()) d3 = d1;
            Date d4 = rs1.getDate(3);
            if (d4 == null || d4.getTime() > d2.getTime()) d4 = d2;

            // Only promoted readings count. The range is ReadingDate > d3 and <= d4, so a reading
            // exactly at the start of the clipped period is not included.
            SQL =
                "select ReadingType, Delta, MeterReadingID, Reading, ReadingDate, 0 as PLUSAForecastID " +
                "from METERREADING " +
                "where AssetID = " + componentAssetID + " " +
                "   and MeterName = '" + escapeSql(meterName) + "'" +
                "   and ReadingDate > " + RapDate.dbToDate(rap(), d3) + " " +
                "   and ReadingDate <= " + RapDate.dbToDate(rap(), d4) + " " +
                "   and PLUSAPromote = 1";

            RapResultSet rs2 = rap().select(SQL);
            while (rs2.next()) {
                String readingType = rs2.getString(1);      // Actual or Delta
                if (readingType.equals("DELTA")) {
                    double delta = rs2.getDouble(2);
                    count += delta;
                } else {
                    // Delta back the Actual
                    long meterReadingID = rs2.getLong(3);
                    double reading      = rs2.getDouble(4);
                    Date readingDate    = rs2.getDate(5);
                    long forecastID     = rs2.getLong(6);
                    // An Actual reading is turned into a delta: its reading minus the component's
                    // life at that date computed without it.
                    count += calculateDelta(meterReadingID, componentAssetID, meterName, reading, readingDate, forecastID, siteID);
                }
            }
            rs2.close();
        }
        rs1.close();

        return count;
    }

    /**
     * Get the deltas inherited from parent assets over the install periods
     * overlapping the date range (only rows where ParentAssetID is not null).
     */
    private double sumInherited(long assetID, String meterName, Date d1, Date d2, String siteID) throws RapException, SQLException {
        // Selects the install periods in which this asset had a parent and that overlap d1 to d2.
        String SQL =
            "select PLUSASAOnOffID, ParentAssetID, OnTime, OffTime " +
            "from PLUSASAONOFF " +
            "where AssetID = " + assetID + " " +
            "   and ParentAssetID is not null " +
            "   and OnTime <= " + RapDate.dbToDate(rap(), d2) + " " +
            "   and (OffTime is null or OffTime > " + RapDate.dbToDate(rap(), d1) + ") " +
            "   and (OffTime is null or OffTime > OnTime)";

        RapResultSet rs = rap().select(SQL);
        double count = 0;
        while (rs.next()) {
            rs.getLong(1);
            long parentAssetID  = rs.getLong(2);
            Date d3             = rs.getDate(3);
            if (d3.getTime() < d1.getTime()) d3 = d1;       // Bound start date of request
            Date d4             = rs.getDate(4);
            if (d4 == null || d4.getTime() > d2.getTime()) d4 = d2; // Bound end date of request

            // The inherited growth is the parent's life at the clipped end minus its life at the
            // clipped start. A parent at 500 and 620 adds 120. Each calc call starts its own
            // formula depth count at 0.
            double c3 = calc(parentAssetID, meterName, d3, siteID);
            double c4 = calc(parentAssetID, meterName, d4, siteID);

            count += c4 - c3;
        }
        rs.close();

        return count;
    }

    /**
     * Reading.
    */
    private class Reading {
        String type;
        Date   date;
        double count;
    }

    /**
     * Chooses the starting point for calc in this order: the latest Actual at or before d, then
     * the meter's anchor, then a zero-count ANCHOR dated d. The zero-count case makes calc sum
     * from d to d.
     */
    private Reading componentReading(
        long assetID, String meterName, Date d, String siteID) throws RapException {

        Reading r = latestReading(assetID, meterName, "'ACTUAL'", d);
        if (r != null) {
            // Actual
        } else {
            r = anchor(assetID, meterName, siteID);
            if (r != null) {
                // Anchor
            } else {
                // Nothing
                r       = new Reading();
                r.type  = "ANCHOR";
                r.date  = d;
            }
        }
        return r;
    }

    /**
     * Determine the delta count based on meter readings in a date range.
     */
    private double componentDelta(long assetID, String meterName, Date d1, Date d2, String siteID) throws RapException {
        // Identical dates give 0 without any query.
        if (d1.getTime() == d2.getTime()) return 0;
        // The growth is the count at d2 minus the count at d1, each found by componentCount.
        double c1 = componentCount(assetID, meterName, d1, siteID);
        double c2 = componentCount(assetID, meterName, d2, siteID);
        return c2 - c1;
    }

    private double componentCount(long assetID, String meterName, Date d, String siteID) throws RapException {

        // If the latest reading at or before d is an Actual, its value is the count. If it is a
        // DELTA, the count is rebuilt from the last Actual (or the anchor) plus the DELTA rows
        // between that point and d. With an Actual of 1000 followed by deltas of 5 and 7 up to d,
        // the count is 1012.
        Reading r = latestReading(assetID, meterName, "'ACTUAL', 'DELTA'", d);
        if (r == null) {
            // The count is the initial anchor count
            r = anchor(assetID, meterName, siteID);
            if (r == null) {
                // Return 0 if no Actual, Delta, or Anchor 
                return 0;
            } else {
                return r.count;
            }
        } else {
            if (r.type.equals("ACTUAL")) {
                return r.count;
            } else {
                // The last reading was DELTA, cancel it out
                // Go back to last Actual
                r = latestReading(assetID, meterName, "'ACTUAL'",  d);
                if (r == null) {
                    // Can't find an Actual - go to Anchor
                    r = anchor(assetID, meterName, siteID);
                    if (r == null) {
                        // Return 0 if no Actual or Anchor
                        return 0;
                    }
                }

                // Add the daily deltas
                if (r.date.getTime() <= d.getTime()) {
                    // Reading forward in time
                    return r.count + sumDeltas(assetID, meterName, ">", r.date, "<=", d);
                } else {
                    // Reading backwards in time
                    return r.count - sumDeltas(assetID, meterName, ">=", d, "<", r.date);
                }
            }
        }
    }

    /**
     * typeSet is inserted as a raw SQL IN list, so callers pass quoted literals such as "'ACTUAL',
     * 'DELTA'". Only the first row is read, which is the reading with the latest date at or before
     * d.
     */
    private Reading latestReading(long assetID, String meterName, String typeSet, Date d) throws RapException {
        String SQL =
            "select ReadingType, ReadingDate, Reading " 
            + "from METERREADING " 
            + "where AssetID = " + assetID 
            + "   and MeterName = '" + escapeSql(meterName) + "'" 
            + "   and ReadingType in (" + typeSet + ")" 
            + "   and ReadingDate <= " + RapDate.dbToDate(rap(), d)
            + (iExcludeMeterReadingID > 0 ? " and MeterReadingID <> " + iExcludeMeterReadingID : "") 
            + " order by ReadingDate desc" ;
        
        RapResultSet rs = rap().select(SQL);
        Reading r = null;
        if (rs.next()) {
            r = new Reading();
            r.type  = rs.getString(1);
            r.date  = rs.getDate(2);
            r.count = rs.getDouble(3);
        }
        rs.close();
        return r;
    }

    private Reading anchor(long assetID, String meterName, String siteID) throws RapException {
        // The meter row is matched through the asset's AssetNum and filtered by meter name and
        // site. Only the first matching row is used.
        String SQL = 
            "select m.PLUSAAnchorDate, m.PLUSAAnchorCount " + 
            "from ASSET a, ASSETMETER m " + 
            "where a.AssetID = " + assetID + " "
            + "   and m.AssetNum = a.AssetNum" 
            + "   and m.MeterName = '" + escapeSql(meterName) + "'" 
            + "   and m.SiteID = '" + escapeSql(siteID) + "'";
        
        RapResultSet rs = rap().select(SQL);;
        Reading r = null;
        if (rs.next()) {
            r = new Reading();
            r.type  = "ANCHOR";
            r.date  = rs.getDate(1);
            r.count = rs.getDouble(2);
        }
        rs.close();
        return r;
    }

    /**
     * Calculates the sum of the METERREADING records with ReadingType='DELTA' between 
     * the given dates, using the given comparison operators.
     */
    private double sumDeltas(long assetID, String meterName, String op1, Date d1, String op2, Date d2) throws RapException {
        // op1 and op2 are placed directly into the SQL, which lets the caller choose whether each
        // end of the date range is included.
        String SQL =
            "select sum(Delta) " 
            + "from METERREADING " 
            + "where AssetID = " + assetID 
            + "   and MeterName = '" + escapeSql(meterName) + "'" 
            + "   and ReadingType = 'DELTA'" 
            + "   and ReadingDate " + op1 + " " + RapDate.dbToDate(rap(), d1) 
            + "   and ReadingDate " + op2 + " " + RapDate.dbToDate(rap(), d2);

        RapResultSet rs = rap().select(SQL);
        double sum = 0;
        if (rs.next()) {
            sum = rs.getDouble(1);
        }
        rs.close();
        return sum;
    }

    //------------------------------------------------------------------------------------------------------------
    // History recalculation
    //------------------------------------------------------------------------------------------------------------
    
    /**
     * Adjusts the Delta of the DELTA reading directly following the given Actual reading,
     * after that Actual has been inserted or deleted.
     */
    public void declare(long meterReadingID, String action, String siteID) throws RapException, SQLException {
        // Reads the reading being declared. For a Delete, the row must still exist when this runs,
        // since it is looked up here.
        String SQL1 =
            "select "
            + "AssetID, "
            + "MeterName, "
            + "ReadingType, "
            + "Reading, "
            + "ReadingDate " 
            + "from METERREADING " +
              "where MeterReadingID = " + meterReadingID;
        RapResultSet rs1 = rap().select(SQL1);

        if (! rs1.next()) {
            rs1.close();
            throw new RapException("Couldn't find Actual MeterReading " + meterReadingID);
        }

        long    assetID         = rs1.getLong(1);
        String  meterName       = rs1.getString(2);
        String  readingType1    = rs1.getString(3);
        double  reading1        = rs1.getDouble(4);
        Date    readingDate1    = rs1.getDate(5);
        rs1.close();

        if (readingType1.equals("DELTA")) {
            // Nothing to adjust for a DELTA reading
            return;
        }

        // Where is the next guy?
        String SQL2 =
            "select "
            + "MeterReadingID, "
            + "ReadingType, "
            + "Delta "
            + "from METERREADING " 
            + "where AssetID = " + assetID 
            + "   and MeterName = '" + escapeSql(meterName) + "'" 
            + "   and ReadingType in ('ACTUAL', 'DELTA')" 
            + "   and ReadingDate > " + RapDate.dbToDate(rap(), readingDate1) 
            + " order by ReadingDate asc";
        RapResultSet rs2 = rap().select(SQL2);

        if (! rs2.next()) {
            // There is no following DELTA
            rs2.close();
            return;
        }

        long    meterReadingID2 = rs2.getLong(1);
        String  readingType2    = rs2.getString(2);
        double  delta2          = rs2.getDouble(3);
        rs2.close();

        if (!readingType2.equals("DELTA")) {
            // There is no following DELTA
            return;
        }

        // We are now positioned on the DELTA to fix
        // Calculate the delta of the new Actual
        double delta1 = calculateDelta(meterReadingID, assetID, meterName, reading1, readingDate1, 0, siteID);

        // On Insert the following DELTA loses what the new Actual now accounts for, for example 30
        // - 10 = 20. On Delete it is added back. Any other action string changes nothing.
        if (action.equalsIgnoreCase("Insert")) {
            // We are inserting a new Actual in front of a DELTA
            // Set the following DELTA value
            rap().update(
            		"update METERREADING "
            		+ "  set Delta = " + (delta2 - delta1) 
                    + " where MeterReadingID = " + meterReadingID2);
        } else if (action.equalsIgnoreCase("Delete")) {
            // We are deleting an Actual in front of a DELTA
            rap().update(
            		"update METERREADING "
            		+ "  set Delta = " + (delta2 + delta1) 
                    + " where MeterReadingID = " + meterReadingID2);
        }
    }

    //------------------------------------------------------------------------------------------------------------
    // New recalculation
    //------------------------------------------------------------------------------------------------------------
    
    /**
	 * Calculates the delta of the given Actual reading: its reading minus the life
	 * calculated at its date without it.
	 */
	public double calculateDelta(long meterReadingID, String siteID) throws RapException, SQLException {
		
        // Only an ACTUAL row matches, so a DELTA ID throws the not-found exception. The forecast
        // ID column is the literal 0.
        String SQL =
            "select "
            + "AssetID, "
            + "MeterName, "
            + "Reading, "
            + "ReadingDate, "
            + "0 as PLUSAForecastID " 
            + "from METERREADING " 
            + "where MeterReadingID = " + meterReadingID
            + "   and ReadingType = 'ACTUAL'";
        
		RapResultSet rs = rap().select(SQL);

		if (!rs.next()) {
			rs.close();
			throw new RapException("Couldn't find Actual MeterReading " + meterReadingID);
		}

		long assetID = rs.getLong(1);
		String meterName = rs.getString(2);
		double reading = rs.getDouble(3);
		Date readingDate = rs.getDate(4);
		long forecastID = rs.getLong(5);

		rs.close();

		return calculateDelta(meterReadingID, assetID, meterName, reading, readingDate, forecastID, siteID);
	}
    
    /**
     * Calculates the delta of an Actual reading as the difference between the reading and the
     * running total at the reading date, excluding the reading itself.
     */
    public double calculateDelta(long meterReadingID, long assetID, String meterName,
                                        double reading, Date readingDate, long forecastID, String siteID
        ) throws RapException, SQLException {

    		// 1. Get the running total at the reading date in ACTual plus DELTA fashion
    		LFCalculateLife calcLife = new LFCalculateLife(rap());
    		// A separate instance is used, so the exclusion and forecast fields of this instance
    		// are left unchanged while the nested life is computed. The reading itself is passed
    		// as the exclusion ID.
    		double calculatedLife = calcLife.calculateLife(assetID, meterName, readingDate, meterReadingID, forecastID, siteID);
    
    		// 2. Subtract the running total from the reading.
    		double delta = reading - calculatedLife;
    
    		return delta;
    }

	/**
	 * Get the top-most parent of the item's onOffs at the given date.
	 */
	public static long getEndItemAssetID(Rap rap, long assetID, Date d) throws RapException, SQLException {
	    // Finds a parent that holds the asset at date d and recurses upward from it. A result of 0
	    // is treated as no parent, so the asset that has no current parent is returned.
	    String SQL = 
	        "select PARENTASSETID " + 
	        "from PLUSASAONOFF " +
	        "where ASSETID = " + assetID + " " + 
	        "   and PARENTASSETID is not null " +
	        "   and ONTIME <= " + RapDate.dbToDate(rap, d) + " " +
	        "   and (OFFTIME is null or OFFTIME > " + RapDate.dbToDate(rap, d) + ") " +
	        "   and (ONTIME <= OFFTIME or OFFTIME is null)";

        long parentAssetID = rap.queryLong(SQL);
		if (parentAssetID != 0) {
			return getEndItemAssetID(rap, parentAssetID, d);
		}
		
		return assetID;
	}
}
