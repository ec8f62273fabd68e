/*
 * Looks up a meter anchor (anchor date and count) for an asset at a site as of a given time. It
 * prefers the latest anchor at or before that time and falls back to the earliest later one. The
 * class only hands its Rap to RapLogic; the lookup is a static method that takes its Rap
 * explicitly.
 */
package psdi.plusa.orapiranha;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Date;

public class LFItemLife extends RapLogic
  {
  public LFItemLife(Rap rap)
    {
    super(rap);
    }

  /**
   * Returns {Date or null, Double}, or null when neither query finds a row. Example: with anchors
   * on 1 Mar and 1 Jun, asOf 15 Apr gives the 1 Mar anchor; asOf 15 Feb finds nothing at or before
   * it and gives 1 Jun.
   */
  static public Object[] readAnchor(Rap rap, long assetID, String meterName, Date asOfDateTime, String siteID)
    throws RapException, SQLException
    {
    Statement st = rap.dbStatement();

    // Quotes in the meter name and site are doubled so they stay inside the SQL literal;
    // String.valueOf turns a null argument into the text null.
    String SQL = new StringBuffer()
      .append("select m.PLUSAANCHORDATE, m.PLUSAANCHORCOUNT ")
      .append(" from ASSET a, ASSETMETER m")
      .append(" where a.ASSETID = ").append(assetID)
      .append("   and m.ASSETNUM = a.ASSETNUM")
      .append("   and m.METERNAME = '").append(String.valueOf(meterName).replace("'", "''")).append("'")
      .append("   and m.PLUSAANCHORDATE <= ").append(RapDate.dbToDate(rap, asOfDateTime))
      .append("   and m.siteid = '").append(String.valueOf(siteID).replace("'", "''")).append("'")
      .append(" order by m.PLUSAANCHORDATE desc")
      .toString();
    ResultSet rs1 = st.executeQuery(SQL);
    if (rs1.next())
      {
      Object[] anchor = new Object[2];

      Timestamp t = rs1.getTimestamp(1);
      if (rs1.wasNull())
        anchor[0] = null;
      else
        anchor[0] = new Date(t.getTime());

      // getDouble yields 0.0 for a NULL count, so a missing count and a zero count both come back
      // as 0.0.
      anchor[1] = new Double(rs1.getDouble(2));
      rs1.close();
      st.close();
      return anchor;
      }

    // Reuses the same Statement; under JDBC, executing again closes rs1, which is still open when
    // it had no row.
    SQL = new StringBuffer()
      .append("select m.PLUSAANCHORDATE, m.PLUSAANCHORCOUNT ")
      .append(" from ASSET a, ASSETMETER m")
      .append(" where a.ASSETID = ").append(assetID)
      .append("   and m.ASSETNUM = a.ASSETNUM")
      .append("   and m.METERNAME = '").append(String.valueOf(meterName).replace("'", "''")).append("'")
      .append("   and m.PLUSAANCHORDATE > ").append(RapDate.dbToDate(rap, asOfDateTime))
      .append("   and m.siteid = '").append(String.valueOf(siteID).replace("'", "''")).append("'")
      .append(" order by m.PLUSAANCHORDATE asc")
      .toString();
    ResultSet rs2 = st.executeQuery(SQL);
    if (rs2.next())
      {
      Object[] anchor = new Object[2];

      Timestamp t = rs2.getTimestamp(1);
      if (rs2.wasNull())
        anchor[0] = null;
      else
        anchor[0] = new Date(t.getTime());

      anchor[1] = new Double(rs2.getDouble(2));
      rs2.close();
      st.close();
      return anchor;
      }

    st.close();
    return null;
    }
  }
