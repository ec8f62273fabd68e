/*
 * For one asset and a time window, builds a tree of the parents the asset was installed under,
 * then turns every moment when something in that tree can change into a list of configuration
 * intervals. The constructor queries on/off rows and recursively builds one node per overlapping
 * parent, each clipped to the overlap. events() walks the tree to collect change dates into a
 * sorted map and samples the asset's build node at each date. It then merges consecutive samples
 * that compare equal, closing each kept interval at the next kept date.
 */
package psdi.plusa.orapiranha;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

public class LFInstall extends RapLogic
  {
  /**
   * Asset whose installation history this node describes; used by every query here and by
   * events().
   */
  public long iAssetID;
  /**
   * Window bounds; for parent nodes they are already clipped to the period the child sat under
   * that parent.
   */
  private Date iStartDateTime;
  private Date iStopDateTime;

  /**
   * Parent nodes, one per overlapping PLUSASAONOFF row, in ONTIME order; filled once by the
   * constructor and only read afterwards.
   */
  private Vector iHighers = new Vector();

  public LFInstall(Rap rap, long assetID, Date startDateTime, Date stopDateTime)
    throws RapException, SQLException
    {
    super(rap);

    iAssetID = assetID;
    iStartDateTime = startDateTime;
    iStopDateTime = stopDateTime;

    // Recursion happens here: each parent's constructor runs its own query, so building one node
    // loads the whole ancestor history within the window before returning.
    highers();
    }

  private void highers()
    throws RapException, SQLException
    {
    // Selects on/off rows that overlap the window: switched on no later than stop, and either
    // still open or switched off no earlier than start. Rows without a parent are skipped.
    String SQL = new StringBuffer()
      .append("select PARENTASSETID, ONTIME, OFFTIME ")
      .append(" from PLUSASAONOFF")
      .append(" where ASSETID = ").append(iAssetID)
      .append("   and PARENTASSETID is not null")
      .append("   and ONTIME <= ").append(RapDate.dbToDate(rap(), iStopDateTime))
      .append("   and (OFFTIME is null or OFFTIME >= ").append(RapDate.dbToDate(rap(), iStartDateTime)).append(")")
      .append(" order by ONTIME")
      .toString();

    Statement st = rap().dbStatement();
    ResultSet rs = st.executeQuery(SQL);
    while (rs.next())
      {
      long parentAssetID = rs.getLong(1);

      Date OnDateTime = rs.getTimestamp(2);
      // Clip the row to the window. Example: window 10:00–12:00 and a row on 09:00, off 11:00
      // gives the parent 10:00–11:00; an open row (OFFTIME null) ends at 12:00.
      if (OnDateTime.getTime() < iStartDateTime.getTime())
        OnDateTime = iStartDateTime;

      Date OffDateTime = rs.getTimestamp(3);
      if (OffDateTime == null)
        OffDateTime = iStopDateTime;
      else
        if (OffDateTime.getTime() > iStopDateTime.getTime())
          OffDateTime = iStopDateTime;

      // The parent is built over the clipped period only, so its own parents and dates stay
      // limited to when this asset was installed in it.
      LFInstall higher = new LFInstall(rap(), parentAssetID, OnDateTime, OffDateTime);
      iHighers.addElement(higher);
      }
    rs.close();
    st.close();
    }

  /**
   * Adds every moment at which the configuration seen from this asset can change: config
   * transactions if this is an end item, the window edges, and recursively the same for each
   * parent.
   */
  private void eventDates(TreeMap dates)
    throws RapException, SQLException
    {
    if (isEndItem())
      configEventDates(dates);

    // Add the start and stop event dates (also acts to dedup these dups).
    // (No harm in repeats (our input dates) because this is a TreeMap).
    dates.put(new StringBuffer().append("").append(Rap.lZeroPad(iStartDateTime.getTime(), 20)).toString(), iStartDateTime);
    dates.put(new StringBuffer().append("").append(Rap.lZeroPad(iStopDateTime.getTime(), 20)).toString(), iStopDateTime);

    // Continue for each high.
    Iterator i = iHighers.iterator();
    while (i.hasNext())
      {
      LFInstall higher = (LFInstall)i.next();
      higher.eventDates(dates);
      }
    }

  /**
   * True only when the ASSET row exists and its PLUSACONFIGID is not NULL, because query returns
   * null both for no row and for a NULL first column.
   */
  private boolean isEndItem()
    throws RapException, SQLException
    {
    return rap().query(new StringBuffer().append("select PLUSACONFIGID from ASSET where ASSETID = ").append(iAssetID).toString()) != null;
    }

  private void configEventDates(TreeMap dates)
    throws RapException, SQLException
    {
    // Transaction times inside the half-open window: one exactly at the stop time is excluded
    // here, though eventDates adds the stop time anyway.
    String SQL = new StringBuffer()
      .append("select TRANSTIME ")
      .append(" from PLUSASAEICONFIG")
      .append(" where ASSETID = ").append(iAssetID)
      .append("   and TRANSTIME >= ").append(RapDate.dbToDate(rap(), iStartDateTime))
      .append("   and TRANSTIME < ").append(RapDate.dbToDate(rap(), iStopDateTime))
      .append(" order by TRANSTIME")
      .toString();

    Statement st = rap().dbStatement();
    ResultSet rs = st.executeQuery(SQL);
    while (rs.next())
      {
      Date d = rs.getTimestamp(1);
      // Same key format as eventDates, so a transaction exactly at the window start ends up in the
      // same entry as the start date.
      dates.put(new StringBuffer().append("").append(Rap.lZeroPad(d.getTime(), 20)).toString(), d);
      }
    rs.close();
    st.close();
    }

  /**
   * One interval of unchanged configuration: iD1 is its start, iD2 the next kept event date, or
   * null on the final row.
   */
  public class Event
    {
    public Date   iD1;
    public Date   iD2;

    public int    iRev;
    public long   iPathID;
    public long   iConfigID;
    public long   iEICatID;
    public long   iBuildID;
    public String iEISerial;

    /**
     * Compares only the configuration fields, not the dates; a null serial equals an empty one
     * because Rap.toString maps null to "". It is called explicitly by events() and is a different
     * method from equals(Object).
     */
    public boolean Equals(Event other)
      {
      return iRev == other.iRev
          && iPathID == other.iPathID
          && iConfigID == other.iConfigID
          && iEICatID == other.iEICatID
          && Rap.toString(iEISerial).equals(Rap.toString(other.iEISerial))
          && iBuildID == other.iBuildID;
      }
    }

  /**
   * Returns the merged intervals. Example: dates t0 (start), t1, t2, t3 (stop) sampling A, A, B:
   * t1 matches the last kept row and is dropped, t2 closes A at t2, and t3 closes B and is
   * appended as a final row with default fields and null iD2. Fewer than two distinct dates give
   * an empty Vector.
   */
  public Vector events()
    throws RapException, SQLException
    {
    Vector result = new Vector();
    TreeMap dates = new TreeMap();
    eventDates(dates);

    Set entries = dates.entrySet();
    if (entries.size() > 1)
      {
      Object[] entryArray = entries.toArray();
      // The entry array is in key order, so i walks the dates chronologically; the build node is
      // always sampled for iAssetID itself, while parents only contribute dates.
      for (int i = 0; i < entries.size(); i++)
        {
        // Get the current event date.
        Date eventDateTime = (Date)((Map.Entry)entryArray[i]).getValue();

        // Get its SAConfig.
        SABuildNode node = new SABuildNode(rap(), iAssetID, eventDateTime);

        // Start building an event record.
        Event event = new Event();
        event.iD1 = eventDateTime;
        // Stays null until a later kept date closes this interval; the final row keeps null.
        event.iD2 = null;

        // Don't calculate stuff for the stop date (it's bogus): leave defaults.
        if (i < entries.size()-1)
          {
          // These six fields are exactly what Equals compares, so a change in any one of them
          // starts a new row.
          event.iRev = node.revision();
          event.iPathID = node.pathID();
          event.iConfigID = node.configID();
          event.iEICatID = node.endItemCatID();
          event.iEISerial = node.endItemSerial();
          event.iBuildID = node.buildID();
          }

        // Is this current row the same as the previous one (remember we first add a row after we've already had at least one)?
        if (result.size() == 0
        || (i == entries.size()-1)
        || !event.Equals((Event)result.lastElement()))
          {
          // No, so set through date for previous row as this down date.
          if (result.size() > 0)
            {
            ((Event)result.lastElement()).iD2 = eventDateTime;
            }

          // Add this row.
          result.addElement(event);
          }
        }
      }

    return result;
    }

  /**
   * Prints each event numbered from 0, with its start, through date and configuration fields. It
   * writes with System.out directly, so Rap.echoOff does not silence it.
   */
  static public void print(Vector events)
    {
    Iterator i = events.iterator();
    int j = 0;
    while (i.hasNext())
      {
      Event e = (Event)i.next();
      System.out.println(new StringBuffer().append("(").append(j++).append(")--------------------").toString());
      System.out.println(new StringBuffer().append("   DateTime -> ").append(RapDate.userDateTime(e.iD1)).toString());
      System.out.println(new StringBuffer().append("   Through  -> ").append(RapDate.userDateTime(e.iD2)).toString());
      System.out.println(new StringBuffer().append("   Rev      -> ").append(e.iRev).toString());
      System.out.println(new StringBuffer().append("   PathID   -> ").append(e.iPathID).toString());
      System.out.println(new StringBuffer().append("   ConfigID -> ").append(e.iConfigID).toString());
      System.out.println(new StringBuffer().append("   EICatID  -> ").append(e.iEICatID).toString());
      System.out.println(new StringBuffer().append("   EISerial -> ").append(Rap.toString(e.iEISerial)).toString());
      System.out.println(new StringBuffer().append("   BuildID  -> ").append(e.iBuildID).toString());
      System.out.println();
      }
    }
  }
