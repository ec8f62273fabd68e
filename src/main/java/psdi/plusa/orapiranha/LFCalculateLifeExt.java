/*
 * Adds a projection to an asset's current life from LFCalculateLife. The projection uses the
 * latest readings of the end item that carries the asset, or of the asset itself when it is an end
 * item. It divides the summed deltas by the active time they span and multiplies that rate by the
 * active time from the newest reading to asOf. The projection is 0 when the asset is not
 * serviceable, has no end item, no readings are found, or the active span is zero.
 */
package psdi.plusa.orapiranha;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Date;

/**
 * Extended life: the current life plus the life extrapolated from the latest delta readings.
 * Returns the current life alone when nothing can be extrapolated.
 */
public class LFCalculateLifeExt extends RapLogic {
    
    public static final int READINGS = 5;
    
    public LFCalculateLifeExt(Rap rap) {
        super(rap);
    }

    public static double calcLifeExt(Rap rap, long assetID, String meterName, Date asOf, boolean offsets, long forecastID, String siteID) throws Exception {
        return new LFCalculateLifeExt(rap).calculateLifeExt(assetID, meterName, asOf, offsets, forecastID, siteID);
	}
    
    public static double calcLifeExt(Connection dbConn, long assetID, String meterName, Date asOf, boolean offsets, long forecastID, String siteID) throws Exception{
        return new LFCalculateLifeExt(new Rap(dbConn)).calculateLifeExt(assetID, meterName, asOf, offsets, forecastID, siteID);
    }
    
    public static double oraCalcLifeExt(long assetID, String meterName, Timestamp asOf, String siteID) throws Exception {
        return new LFCalculateLifeExt(new Rap()).calculateLifeExt(assetID, meterName, asOf, true, 0, siteID);
    }

    public double calculateLifeExt(long assetID, String meterName, Date asOf, boolean offsets, long forecastID, String siteID) throws RapException, SQLException {
        if (asOf == null) asOf = RapDate.dateNow(rap());

        double currentLife = LFCalculateLife.calcLife(rap(), assetID, meterName, asOf, forecastID, siteID);
        double extrapolatedLife = calculateExt(rap(), assetID, meterName, asOf);

        return currentLife + extrapolatedLife;
    }
    
    /**
     * Get latest delta readings and extrapolate the counts into the future by taking the average counts
     * per active time.
     */
    private double calculateExt(Rap rap, long assetID, String meterName, Date asOf) throws RapException, SQLException {

        SAActive active = new SAActive(rap);
        
        if (! active.isServiceable(assetID, asOf)) return 0;
        
        Object[] onEndItem = SAHigher.dateOnEndItem(rap(), assetID, asOf);
        long    endItemAssetID;
        Date    dateOnEndItem;
        
        if (onEndItem == null) {
            // Without an on-end-item date the asset must be an end item itself
            if (! SABuildNode.isEndItem(rap, assetID)) return 0;;
            endItemAssetID = assetID;
            dateOnEndItem = null;
        } else {
            endItemAssetID = (Long)onEndItem[0];
            dateOnEndItem = null;
        }

        String SQL =
            "select DELTA, READINGDATE "
            + "from METERREADING "
            + "where ASSETID = " + endItemAssetID + " "
            + "   and METERNAME = '" + LFCalculateLife.escapeSql(meterName) + "'"
            + (dateOnEndItem != null ? " and READINGDATE > " + RapDate.dbToDate(rap, asOf) : "")
            + "   and READINGDATE <= " + RapDate.dbToDate(rap, asOf);

        SQL += " order by READINGDATE desc";

        // Reads rows newest first and keeps at most six. d2 becomes the newest reading date and d1
        // the oldest fetched one.
        Statement st = rap.dbStatement();
        ResultSet rs = st.executeQuery(SQL);
        int i = 0;
        double[] counts = new double[6];  // READINGS + 1
        Date d1 = null;
        Date d2 = null;

        while (rs.next() && i < 6) {
            counts[i] = rs.getDouble(1);
            d1 = rs.getDate(2);
            if (i++ == 0) d2 = d1;
        }
        rs.close();
        st.close();

        if (i == 0) return 0;           // No readings used

        double count = 0;

        // The oldest fetched row's delta is left out, because its date only marks the start of the
        // span. With deltas 4, 3, 5, 2, 6 and 9 (newest first), count is 20.
        for (int j=0; j < i - 1; j++) {
            count += counts[j];
        }

        // The units are whatever calcActive returns. With count 20 over 10 active units the rate
        // is 2, and 3 active units up to asOf project 6.
        long elaspsedTime = active.calcActive(endItemAssetID, d1, d2);
        if (elaspsedTime == 0) return 0;    // No active span to extrapolate from

        double utilization = count / (double) elaspsedTime;

        long extTime = active.calcActive(endItemAssetID, d2, asOf);

        double extLife = extTime * utilization;

        return LFCalculateLife.life5(extLife);
    }
}
