/*
 * Parses a comma-separated serial expression into an array of [lo, hi] pairs and answers whether a
 * serial falls within it. Each item is either one serial or a lo..hi range. setExp must be called
 * first: it runs parse, which normalizes, orders and merges the items, then stores either the
 * pairs or the raised exception. isValid, getFormattedExp and inRange then read that stored state.
 * All ordering comes from PlusACMSerial, whose comparisons are false for serials of differing
 * layouts.
 */
package psdi.plusa.util;

import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class PlusACMSRExp {

  private String m_sExp;
  /**
   * Null after a successful parse; a failed parse stores its exception here and leaves m_SR as the
   * previous call left it.
   */
  private MXException m_sError;
  /**
   * One [lo, hi] pair per comma item: hi is null for a single serial, and items dropped or
   * absorbed by merging are null slots that every reader skips.
   */
  private String[][] m_SR;


    public void setExp(String sExp) {

      m_sExp = sExp;
    
      try {
        m_SR = parse();
        m_sError = null;
      }
      catch (MXException ie) {
        m_sError = ie;
      }
  }
  
  
  public boolean isValid() {

    // False until setExp has stored an expression, and false whenever the last parse threw.
    if( m_sExp == null )
      return false;
    
    return( m_sError == null ? true : false );
  }
  
  
  public String getErrorMessage() {
    
    return m_sError.toString();
  }


  public MXException getException() {

    return m_sError;
  }


  public String getFormattedExp() {
    
    String sFormatted = "";
    
    for(int i = 0; i < m_SR.length; i++) {
      if( m_SR[i] != null ) {
        if( !sFormatted.equals("") )
          sFormatted += ",";

        String lo = m_SR[i][0];
        
        // Single serials print bare and ranges as lo..hi; e.g. pairs [A1,null] and [B2,B9] give
        // "A1,B2..B9".
        if( m_SR[i][1] == null || m_SR[i][1].equals("") )
          sFormatted += lo;
        else
          sFormatted += lo + ".." + m_SR[i][1];
      }
    }
    
    return sFormatted;
  }
  

  public boolean inRange(String sSerial) {
    
    for(int i = 0; i < m_SR.length; i++) {
    
      if( m_SR[i] == null )
        continue;

      String lo = m_SR[i][0];
      
      // A single serial must compare equal; a range test includes both ends and treats empty or
      // marker bounds as open.
      if( m_SR[i][1] == null ) {
        if( PlusACMSerial.EQ(lo,sSerial) )
          return true;
      }
      else { 
        if( PlusACMSerial.InRange(lo, m_SR[i][1], sSerial) )
          return true;
      }
    }
        
    return false;
  }


  private String[][] parse() throws MXException {


// -------------------------------
    // remove any double comma's
    while( m_sExp.indexOf(",,") != -1 )
      m_sExp = m_sExp.replaceFirst(",,", ",");
// -------------------------------

    // Split the string on commas
    String[] items = m_sExp.split(",");

    // Kept the same length as items so indexes line up. Dropped items become null slots and are not
    // removed.
    String[][] ranges = new String[items.length][];

    // allow for ranges of xxx....yyy and parse
    for(int i = 0; i < items.length; i++) {
      // allow for possible lo SR of xxx....yyy
      while( items[i].indexOf("...") != -1 )
        items[i] = items[i].replaceFirst("\\.\\.\\.", "..");

      // After the collapse, "A1...A5" splits into two bounds, while an item with no ".." gives one
      // bound.
      String[] bounds = items[i].split("\\.\\.");

      // test for spaces in the serial string
      for(int j = 0; j < bounds.length; j++) {
        if( bounds[j].trim().indexOf(" ") > -1 ) {
          throw new MXApplicationException("plusaca","invalidSRExpression"); //invalid SR expression string
        }
      }            

      ranges[i] = new String[2];

      if( bounds.length > 0 ) {
        ranges[i][0] = bounds[0].trim();
      }

      if( bounds.length > 1 ) { 

        if( !PlusACMSerial.EQ(bounds[0].trim(), bounds[1].trim()) ) { 

          // E.g. "A10..A2": both layouts are letters then digits and 10 > 2 numerically, so the
          // pair becomes [A2, A10]; equal bounds leave hi null, so "A3..A3" becomes a single
          // serial.
          if( !PlusACMSerial.GT(bounds[0].trim(), bounds[1].trim()) ) { 
            ranges[i][1] = bounds[1].trim();
          }
          else {
            // Reversed bounds are swapped, so lo is always the lower bound. Bounds of different
            // layouts, such as an open "*Lo*" or empty bound, stay as written.
            ranges[i][0] = bounds[1].trim();
            ranges[i][1] = bounds[0].trim();
          }
        }
      }

// -------------------------------------------------------------
// now test for matching SRE's or overlops in our list ...
      if( bounds.length > 0 ) {

        if( ranges[i][1] == null ) {

          String loSr = ranges[i][0];

          for(int j = 0; j < i; j++) {

            if( ranges[j] == null )
              continue;

            // A single serial is dropped when an earlier entry already covers it: same lo ignoring
            // case, equal to a range's hi, or strictly inside a range.
            if( ranges[j][0].equalsIgnoreCase(loSr) || 
                ( ranges[j][1] != null && 
                  ( ranges[j][1].equalsIgnoreCase(loSr) || 
                    ( PlusACMSerial.GT(loSr,ranges[j][0]) &&
                      PlusACMSerial.LT(loSr,ranges[j][1])
                    )
                  )
                )
              ) {
              ranges[i] = null;
              break;
            }
          }
        }
        else {
          String loI = ranges[i][0];
          String hiI = ranges[i][1];
          String loX;
          String hiX;

          for( int x = 0; x < i; x++ ) {
            if( ranges[x] == null )
              continue;

            // An earlier single serial lying on or inside this range is absorbed, and its slot is
            // nulled.
            if( ranges[x][1] == null ) {

              String loSr = ranges[x][0];

              if( loSr.equalsIgnoreCase(loI) ||
                  loSr.equalsIgnoreCase(hiI) ||
                  ( PlusACMSerial.GT(loSr,loI) && 
                    PlusACMSerial.LT(loSr,hiI))) {

                ranges[x] = null;
              }
              continue;
            }

            loX = ranges[x][0];
            hiX = ranges[x][1];

            // Merging keeps the later entry i and nulls the earlier one. E.g. in "A1..A5,A3..A9",
            // loX A1 <= loI A3 and hiX A5 >= loI, so slot 1 becomes [A1, A9] and slot 0 is null.
            if( PlusACMSerial.LTE(loX,loI) ) {

              if( PlusACMSerial.GTE(hiX,hiI) ) {
                ranges[i] = null;
                break;
              }

              if( PlusACMSerial.GTE(hiX,loI) ) {
                ranges[i][0] = loX;
                ranges[x] = null;
              }
            }
            else {

              // Here x starts after i: if it also ends within i it is contained and dropped,
              // otherwise an overlap extends i's upper bound to hiX.
              if( PlusACMSerial.LTE(hiX,hiI) ) {
                ranges[x] = null;
                continue;
              }

              if( PlusACMSerial.LTE(loX,hiI) ) {
                ranges[i][1] = hiX;
                ranges[x] = null;
              }
            }
          }
        }
      }
    }
    
    return ranges;
  }
}
