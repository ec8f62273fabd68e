/*
 * Wraps one mutable string with editing operations. Most instance methods change m_sValue in place
 * and return the new value; CutHead and CutTail return the removed part instead. Trimming, padding
 * and counting go through PlusARap, and the static helpers add or strip one pair of bracket or
 * quote characters.
 */
package psdi.plusa.util;

public class PlusAString
{
    /**
     * The no-argument constructor sets this to empty; a null given to the other constructor is
     * stored as is, and methods that dereference it then throw NullPointerException.
     */
    private String m_sValue ;
    
    public PlusAString()
    {
        SetValue("") ;
    }
    
    public PlusAString(String sValue)
    {
        SetValue(sValue) ;        
    }
    
    public String Value()
    {
        return m_sValue ;
    }

    public String SetValue(String sValue)
    {
        m_sValue = sValue ;
        return m_sValue ;
    }
    
    public String Trim()
    {
        m_sValue = PlusARap.Trim(m_sValue) ;
        return m_sValue ;
    }
    
    public String RTrim()
    {
        m_sValue = PlusARap.RTrim(m_sValue) ;
        return m_sValue ;
    }
    
    public boolean StartsWith(String s)
    {
        return m_sValue.startsWith(s) ;
    }

    public boolean EndsWith(String s)
    {
        return m_sValue.endsWith(s) ;
    }

    public int Length()
    {
        return m_sValue.length() ;
    }
    
    public int IndexOf(String s)
    {
        return m_sValue.indexOf(s) ;
    }
    
    public String Substring(int b,int e)
    {
        return m_sValue.substring(b,e) ;
    }
    
    /**
     * i is the head length: for abcdef and 2 it returns ab and leaves cdef. An i outside 0 to
     * length throws StringIndexOutOfBoundsException.
     */
    public String CutHead(int i)
    {
        String h = m_sValue.substring(0,i) ;
        m_sValue = m_sValue.substring(i) ;
        return h ;
    }
    
    /**
     * i is where the tail starts: for abcdef and 4 it returns ef and leaves abcd.
     */
    public String CutTail(int i)
    {
        String t = m_sValue.substring(i) ;
        m_sValue = m_sValue.substring(0,i) ;
        return t ;
    }
    
    public int CountOccs(String s)
    {
        return PlusARap.Count(m_sValue,s) ;
    }
    
    public String Append(String sValue)
    {
        m_sValue = m_sValue + sValue ;
        return m_sValue ;
    }    

    public String AddHead(String sValue)
    {
        m_sValue = sValue + m_sValue ;
        return m_sValue ;
    }    

    /**
     * Takes a width where InsertFromTo takes an end index; both overwrite the range rather than
     * shift the text after it.
     */
    public void InsertAt(String sValue,int iPosition,int iWidth)
    {
        Insert(sValue,iPosition,iPosition + iWidth) ;
    }
    
    public void InsertFromTo(String sValue,int iFrom,int iTo)
    {
        Insert(sValue,iFrom,iTo) ;
    }
    
    public void Init(String s,int i)
    {
        SetValue("") ;
        for(int j = 0 ; j < i ; j++)
            Append(s) ;
    }
    
    /**
     * Overwrites iF up to iT with sValue fitted by PlusARap.RPad to iT - iF characters. For
     * abcdef, Insert(XY,1,4) gives a, then the fitted XY, then ef. A value shorter than iF is
     * first fitted to width iF, and nothing follows when it ends before iT.
     */
    private void Insert(String sValue,int iF,int iT)
    {
        String sLeft ;
        if(m_sValue.length() <= iF)
            sLeft = PlusARap.RPad(m_sValue,iF) ;
        else
            sLeft = m_sValue.substring(0,iF) ;
        
        String sMid  = PlusARap.RPad(sValue,iT - iF) ;
        
        String sRight ;
        if(m_sValue.length() <= iT)
            sRight = "" ;
        else
            sRight = m_sValue.substring(iT) ;

        m_sValue = sLeft + sMid + sRight ;        
    }
    
    // STATIC --------------------------------------------------------------------------
    
    public static String SubStringOnWord(String s,int iB,int iE)
    {
        int i = iE ;
        while(!Character.isWhitespace(s.charAt(i)) && --i > iB) ;
        if(i == iB)
            i = iE ;
        return s.substring(iB,i) ;        
    }

    public static String Value(Object o)
    {
        if(o == null)
            return "" ;
        else
            return o.toString() ;
    }
    
    public static String addQuotes(String s)
    {
        return addBrks(s,'"') ;
    }
    
    public static String remQuotes(String s)
    {
        return remBrks(s,'"') ;
    }
    
    public static boolean hasBrks(String s,char b)
    {
        return hasBrks(s,b,b) ;
    }
    
    public static boolean hasBrks(String s,char b1,char b2)
    {
        // An empty s throws here, which is why addBrks and remBrks check the length first.
        return s.charAt(0) == b1 && s.charAt(s.length() - 1) == b2 ;
    }
    
    public static String addBrks(String s,char b)
    {
        return addBrks(s,b,b) ;
    }
    
    /**
     * Already-bracketed text comes back unchanged, so addQuotes on abc gives "abc" and calling it
     * again gives the same.
     */
    public static String addBrks(String s,char b1,char b2)
    {
        if(s.length() > 0 && hasBrks(s,b1,b2))
            return s ;
        return b1 + s + b2 ;
    }
    
    public static String remBrks(String s,char b)
    {
        return remBrks(s,b,b) ;
    }
    
    public static String remBrks(String s,char b1,char b2)
    {
        // Removes one pair only: ((x)) with ( and ) becomes (x).
        if(s.length() > 0 && hasBrks(s,b1,b2))
            return s.substring(1,s.length() - 1) ;
        return s ;
    }
}
