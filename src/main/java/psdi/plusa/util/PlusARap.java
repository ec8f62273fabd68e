package psdi.plusa.util;

import java.util.Vector;

import psdi.plusa.orapiranha.Rap;

/**
 * Static text helpers. Most hand on to the same helpers in orapiranha.Rap, so a null string
 * counts as "" wherever Rap treats it so.
 */
public class PlusARap
{
    public static String String(String s)
    {
        return Rap.toString(s) ;
    }

    public static String LZeroPad(int i,int iWidth)
    {
        return Rap.lZeroPad(i,iWidth) ;
    }

    public static String[] Array(Vector v)
    {
        // An empty vector gives an empty array. An element that is not a String throws
        // ArrayStoreException.
        return (String[])v.toArray(new String[v.size()]) ;
    }

    /**
     * Doubles each single quote, so the text can stand in a SQL literal.
     */
    public static String SanitizeSQL(String s)
    {
        return Rap.replace(s,"'","''") ;
    }

    public static int Count(String s,String sFind)
    {
        return Rap.count(s,sFind) ;
    }

    public static String Replace(String s,String sFind,String sReplaceWith)
    {
        return Rap.replace(s,sFind,sReplaceWith) ;
    }

    /**
     * The identifier of a rule "name = definition": the text before the first '='.
     */
    public static String LEI(String sRule)
    {
        return Rap.e1(sRule,'=') ;
    }

    /**
     * The definition of a rule "name = definition": the text after the first '='.
     */
    public static String LEV(String sRule)
    {
        return Rap.e2(sRule,'=') ;
    }

    public static String RPad(String s,int iWidth)
    {
        return Rap.rPad(s,iWidth) ;
    }

    public static String LPad(String s,char c,int iWidth)
    {
        return Rap.lPad(s,c,iWidth) ;
    }

    public static String Trim(String s)
    {
        return Rap.trim(s) ;
    }

    public static String RTrim(String s)
    {
        return Rap.rTrim(s) ;
    }

    /**
     * Splits s at every c, keeping empty pieces: "a|b|" gives "a", "b" and "".
     */
    public static Vector Vectorize(String s,char c)
    {
        Vector v = new Vector() ;
        int i = 0 ;
        int j ;
        // s must not be null: this helper uses String.indexOf directly and does not hand on to
        // Rap. An empty s gives one empty piece.
        while((j = s.indexOf(c,i)) > -1)
        {
            v.add(s.substring(i,j)) ;
            i = j + 1 ;
        }
        // The text after the last c is always added, so n separators give n + 1 pieces.
        v.add(s.substring(i)) ;
        return v ;
    }
}
