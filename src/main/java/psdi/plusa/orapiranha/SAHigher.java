/*
 * Walks the installation hierarchy recorded in PLUSASAONOFF as it stood at a given moment. A link
 * counts only when its ONTIME is at or before the moment and its OFFTIME is null or after it.
 * getTopAssetID climbs parent links to the highest asset. getInstallChain collects each parent
 * with its ONTIME, and dateOnEndItem uses that chain to report the end item at the top and the
 * latest ONTIME along the way.
 */
package psdi.plusa.orapiranha;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class SAHigher {
    /**
     * Recurses one parent at a time. A query result of 0 is taken to mean no parent at asOf, and
     * the asset reached at that point is returned, so an asset with no parent returns itself.
     */
    public static long getTopAssetID(Rap rap, long assetID, Date asOf) throws RapException, SQLException {
        //
        // Get the asset from the ONOFF table and recurse to top of tree
        //
        String SQL = new StringBuffer()
            .append("select PARENTASSETID from PLUSASAONOFF where ASSETID = ").append(assetID)
            .append("   and PARENTASSETID is not null")
            .append("   and ONTIME <= ").append(RapDate.dbToDate(rap, asOf))
            .append("   and (OFFTIME is null or OFFTIME > ").append(RapDate.dbToDate(rap, asOf)).append(")")
            .append("   and (ONTIME <= OFFTIME or OFFTIME is null)").toString();
        long parentAssetID = rap.queryLong(SQL);
        if (parentAssetID != 0) {
            return getTopAssetID(rap, parentAssetID, asOf);
        } else {
            return assetID;
        }
    }

    /**
     * Returns {Long end item ID, Date} or null. It is null when the asset has no parent at asOf,
     * or when the top of the chain is not an end item. The date is the moment the whole chain up
     * to the end item was last in place.
     */
    public static Object[] dateOnEndItem(Rap rap, long assetID, Date asOf) throws RapException, SQLException {
        ArrayList installChain = getInstallChain(rap, assetID, asOf);
        if (installChain == null) {
            return null;
        }
        long endItemAssetID = (Long) ((Object[]) installChain.get(installChain.size() - 1))[0];
        if (!SABuildNode.isEndItem(rap, endItemAssetID)) {
            return null;
        }
        return new Object[] { new Long(endItemAssetID), dateOnEndItem(rap, installChain) };
    }

    /**
     * Keeps the greatest ONTIME in the chain. Example: links starting on day 10 and day 25 give
     * day 25, when the asset first sat continuously on the end item.
     */
    private static Date dateOnEndItem(Rap rap, ArrayList installChain) throws RapException, SQLException {
        Iterator itr = installChain.iterator();
        Date d1 = null;
        while (itr.hasNext()) {
            Date d2 = (Date) ((Object[]) itr.next())[1];
            if (d1 == null || d2.getTime() > d1.getTime()) {
                d1 = d2;
            }
        }
        return d1;
    }

    public static ArrayList getInstallChain(Rap rap, long assetID, Date asOf) throws RapException, SQLException {
        ArrayList installChain = new ArrayList();
        buildInstallChain(rap, assetID, asOf, installChain);
        if (installChain.size() == 0) {
            return null;
        }
        return installChain;
    }

    /**
     * Appends {Long parent ID, ONTIME} for the current asset and then recurses on the parent. The
     * list therefore runs from the immediate parent up to the top, and only the first matching row
     * is followed at each level.
     */
    private static ArrayList buildInstallChain(Rap rap, long assetID, Date asOf, ArrayList installChain)
            throws RapException, SQLException {

        String SQL = new StringBuffer()
            .append("select PARENTASSETID, ONTIME from PLUSASAONOFF where ASSETID = ").append(assetID)
            .append("   and PARENTASSETID is not null")
            .append("   and ONTIME <= ").append(RapDate.dbToDate(rap, asOf))
            .append("   and (OFFTIME is null or OFFTIME > ").append(RapDate.dbToDate(rap, asOf)).append(")")
            .append("   and (ONTIME <= OFFTIME or OFFTIME is null)").toString();
        Statement st = rap.dbStatement();
        ResultSet rs = st.executeQuery(SQL);
        if (rs.next()) {
            long parentAssetID = rs.getLong(1);
            Date onDateTime = rs.getDate(2);
            rs.close();
            st.close();
            installChain.add(new Object[] { new Long(parentAssetID), onDateTime });
            return buildInstallChain(rap, parentAssetID, asOf, installChain);
        } else {
            rs.close();
            st.close();
            return installChain;
        }
    }
}
