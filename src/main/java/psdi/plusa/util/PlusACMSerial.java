/*
 * Orders serial numbers by splitting them into letter runs, digit runs and separator characters.
 * It offers comparison operators, an inclusive range test with open bounds, and a check of a
 * serial against a character template. Every operator maps null to an empty string and funnels
 * into Compare. Compare builds a layout string with Format and compares only serials whose layouts
 * match, walking their sections with FormatCompare. Letter runs compare as text and digit runs as
 * whole numbers, so "A9" sorts before "A10".
 */
package psdi.plusa.util;

import java.math.BigInteger;
import java.rmi.RemoteException;
import java.util.Vector;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

public class PlusACMSerial {

  /**
   * Two nulls, or null and "", are equal because both become empty strings with an empty layout.
   */
  public static boolean EQ(String S1,String S2) {
    
    if( S1 == null ) S1 = "";
    if( S2 == null ) S2 = "";
    
    return Compare(S1,S2,'E');
  }
  

  /**
   * Also false when layouts differ, so NE is not the negation of EQ: NE("A1","1-A") is false.
   */
  public static boolean NE(String S1,String S2) {
    
    if( S1 == null ) S1 = "";
    if( S2 == null ) S2 = "";
    
    return Compare(S1,S2,'N');
  }
  
  
  public static boolean LT(String S1,String S2) {
    
    if( S1 == null ) S1 = "";
    if( S2 == null ) S2 = "";
    
    return Compare(S1,S2,'<');
  }
  
  
  public static boolean GT(String S1,String S2) {
    
    if( S1 == null ) S1 = "";
    if( S2 == null ) S2 = "";
    
    return Compare(S1,S2,'>');
  }
  
  
  public static boolean LTE(String S1,String S2) {
    
    if( S1 == null ) S1 = "";
    if( S2 == null ) S2 = "";
    
    return Compare(S1,S2,'L');
  }
  
  
  public static boolean GTE(String S1,String S2) {
    
    if( S1 == null ) S1 = "";
    if( S2 == null ) S2 = "";
    
    return Compare(S1,S2,'G');
  }
  
  
  /**
   * Null, "" or the markers "*Lo*" and "*Hi*" make a bound open, and two open bounds accept any
   * non-empty serial. E.g. InRange("*Lo*","B5","B3") returns LTE("B3","B5"), which is true.
   */
  public static boolean InRange(String r1, String r2, String rs) {
    
    if( rs == null || rs.equals("") )
      return false;
    
    if( (r1 == null || r1.equals("") || r1.equals("*Lo*")) &&
        (r2 == null || r2.equals("") || r2.equals("*Hi*")) )
      return true;

    if( r1 == null || r1.equals("") || r1.equals("*Lo*") ) {
      return LTE(rs, r2);
    }

    if( r2 == null || r2.equals("") || r2.equals("*Hi*") ) {
      return LTE(r1, rs);
    }
    
    return( LTE(r1, rs) && LTE(rs, r2) );
  }


  private static boolean Compare(String S1,String S2, char C) {
    
    Vector V1 = new Vector();
    Vector V2 = new Vector();
    
    String F1 = Format(S1,V1);
    String F2 = Format(S2,V2);
    
    // serials of different formats are never comparable
    if( !F1.equals(F2) ) {
      return false;
    }
    
    int i = FormatCompare(F1,V1,V2);
    
    switch(C) {
    
      case 'L':
        return( i <= 0 ? true : false );
      case 'E':
        return( i == 0 ? true : false );
      case 'N':
        return( i != 0 ? true : false );
      case 'G':
        return( i >= 0 ? true : false );
      case '<':
        return( i < 0 ? true : false );
      case '>':
        return( i > 0 ? true : false );
    }
    // An unrecognized operator character yields false.
    return false;
  }

  
  /**
   * Uppercases first, so letter runs compare without regard to case. Any character outside A–Z and
   * 0–9 is copied into the layout as itself and ends the current run. E.g. "sn-012" gives layout
   * "A-N" and sections ["SN","012"].
   */
  private static String Format(String S,Vector V) {
    
    String sFormat = "";
    String sSect = "";
    boolean bAlpha = false;
    boolean bNumeric = false;
    
    S = S.toUpperCase();
    
    for(int i = 0; i < S.length(); i++) {
      
      char c = S.charAt(i);
      
      if( c >= 'A' && c <= 'Z' ) {
        // alpha character
        if( bNumeric == true ) {
          
          V.addElement(sSect);
          sSect = "";
        }
        sSect += c;
        
        if( !bAlpha ) {
          sFormat += 'A';
          bAlpha = true;
        }
        
        bNumeric = false;
      }
      else {
        if( c >= '0' && c <= '9' ) {
          // Numeric Character
          if( bAlpha == true) {
            V.addElement(sSect);
            sSect = "";
          }

          sSect += c;

          if( !bNumeric ) {
            sFormat += 'N';
            bNumeric = true;
          }
          bAlpha = false;
        }
        else {
          // separator Character
          if( bAlpha == true || bNumeric == true ) {
            V.addElement(sSect);
            sSect = "";
          }

          sFormat += c;

          bAlpha = false;
          bNumeric = false;
        }
      }
    }

    if( !sSect.equals("") ) {
      V.addElement(sSect);
    }

    return sFormat;
  }
  
  
  private static int FormatCompare(String F, Vector V1, Vector V2) {
    
    // e indexes sections and advances only on A and N, because separators in the layout have no
    // section; matching layouts give both vectors the same section count.
    int e = -1;
    
    for(int i = 0; i < F.length(); i++) {
    
      char c = F.charAt(i);
      int r;
      
      if( c == 'A' ) {
        e++;
        String S1 = (String)V1.elementAt(e);
        String S2 = (String)V2.elementAt(e);
        
        if( (r = S1.compareTo(S2)) != 0 )
          return r;
      }
      
      if( c == 'N' ) {
        e++;
        // BigInteger removes any length limit and ignores leading zeros, so "007" equals "7".
        BigInteger i1 = new BigInteger((String)V1.elementAt(e));
        BigInteger i2 = new BigInteger((String)V2.elementAt(e));
        
        if( (r = i1.compareTo(i2)) != 0 )
          return r;
      }
    }
    
    return 0;
  }
  
  
  public static boolean validateSerial(MboRemote caCat, String serial) throws RemoteException, MXException {
    // Without a category, or with a null serialformat, any serial passes.
    if( caCat != null && !caCat.isNull("serialformat") ) {
      char[] serialformat = caCat.getString("serialformat").toCharArray();
      char[] genAssetChars = serial.toCharArray();  
        
      // One template character per serial position: 'A' and '9' are classes, and any other
      // template character must appear literally. E.g. "AA-999" accepts "ab-123" but not "ab-12".
      if( serialformat.length != genAssetChars.length ) {
        return false;
      }
  
      for(int i=0; i < serialformat.length; i++ ) { 
        // if A, then genAssetChars[i] has to be between A and z (i.e. 65 and 122)        
        if( serialformat[i] == 'A' ) {
          if( genAssetChars[i] < 'A' || genAssetChars[i] > 'z' ) {
            return false;
          }
        }
        // if 9, then genAssetChars have to be numeric (i.e. 0 through 9)
        else if( serialformat[i] == '9' ) {
          if( genAssetChars[i] < '0' || genAssetChars[i] > '9' ) {
            return false;
          }   
        }
        else if( serialformat[i] != genAssetChars[i] ) {
          return false;
        }
      }
    }
    
    return true;
  }
  
}
