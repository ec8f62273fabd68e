/*
 * A mutable wrapper around a String whose editing methods replace the held value and return either
 * the new value or the piece they removed. Fixed-width placement is done by insert, which runs
 * text through Rap.rPad so that it lands in a given column span. Static helpers cut text at a word
 * boundary and add or strip a matching pair of bracket characters.
 */
package psdi.plusa.orapiranha;

public class RapString
{
	/**
	 * The no-argument constructor starts this as ""; passing null leaves it null, and then the
	 * query methods throw NullPointerException.
	 */
	private String iValue;
	
	public RapString() { 
		setValue(""); 
	}

	public RapString( String value ) { 
		setValue( value ); 
	}
	
	// util fn
	public String value() 
	{ 
		return iValue; 
	}
	
	public String setValue( String sValue ) 
	{ 
		return (iValue = sValue); 
	}

	public String trim() 
	{ 
		return (iValue = Rap.trim( iValue )); 
	}
	
	public String rTrim() 
	{ 
		return (iValue = Rap.rTrim( iValue )); 
	}
	
	public boolean startsWith( String s )
	{
		return iValue.startsWith( s );
	}
	
	public boolean endsWith( String s )
	{
		return iValue.endsWith( s );
	}
	
	public int length()
	{
		return iValue.length();
	}
	
	public int indexOf( String s )
	{
		return iValue.indexOf( s );
	}
	
	public String substring( int b, int e )
	{
		return iValue.substring( b, e );
	}
	
	// from 0 to < i
	public String cutHead( int i )
	{
		// e.g. "ABCDEF" with i = 2 returns "AB" and keeps "CDEF".
		String h = iValue.substring( 0, i );
		iValue = iValue.substring( i );
		return h;
	}
	
	// from i to end
	public String cutTail( int i )
	{
		// e.g. "ABCDEF" with i = 2 returns "CDEF" and keeps "AB".
		String t = iValue.substring( i );
		iValue = iValue.substring( 0, i );
		return t;
	}
	
	public int countOccs( String s )
	{
		return Rap.count( iValue, s );
	}
	
	public String append( String sValue ) 
	{ 
		return (iValue += sValue); 
	}
	
	public String addHead( String sValue ) 
	{ 
		return (iValue = sValue + iValue); 
	}	
		
	public void insertAt( String sValue, int iPosition, int iWidth ) 
	{ 
		insert( sValue, iPosition, iPosition + iWidth );
	}
	
	public void insertFromTo( String sValue, int iFrom, int iTo )
	{
		insert( sValue, iFrom, iTo );
	}
	
	public void Init( String s, int i )
	{			
		setValue( "" );
		for( int j = 0; j < i; j++ ) append( s );
	}
	
	private void insert( String sValue, int iF, int iT )
	{
		String sLeft, sMid, sRight;
		
		// A value no longer than iF is passed through Rap.rPad to width iF, so the inserted text
		// begins at column iF.
		if( iValue.length() <= iF ) {
			sLeft = Rap.rPad( iValue, iF ); 
		} else {
			sLeft = iValue.substring( 0, iF );
		}
		// The new text is fitted to width iT - iF, and only the text from iT onward is kept after
		// it, so the span from iF to iT is overwritten.
		sMid = Rap.rPad( sValue, iT-iF );
		if( iValue.length() <= iT ) {
			sRight = "";
		} else {
			sRight = iValue.substring( iT );
		}
		iValue = sLeft + sMid + sRight;
	}
	
	public static String subStringOnWord( String s, int iB, int iE )
	{
		int i = iE;
		// Walks back from iE to the nearest whitespace and stops at iB; reaching iB means no break
		// point, so the cut falls at iE. For "hello world foo" with iB 0 and iE 13 it stops at the
		// space at index 11 and returns "hello world". iE must be below s.length().
		while( !Character.isWhitespace( s.charAt( i ) ) ) {
			i--;
			if( i <= iB ) break;
		}
		if( i == iB ) i = iE;
		
		return s.substring( iB, i );
	}
	
	public static String value( Object o )
	{
		if( o == null ) return "";
		return o.toString();
	}
	
	public static String addQuotes( String s ) { return addBrks( s, '"' ); }
	public static String remQuotes( String s ) { return remBrks( s, '"' ); }

	public static boolean hasBrks( String s, char b ) { return hasBrks( s, b, b ); }
	public static boolean hasBrks( String s, char b1, char b2 )
	{ 
		// An empty string never counts as bracketed, while a single character equal to both b1 and
		// b2 does.
		return (s.length() > 0) && (s.charAt( 0 ) == b1) && (s.charAt( s.length()-1 ) == b2);
	}	
	public static String addBrks( String s, char b ) { return addBrks( s, b, b ); }
	public static String addBrks( String s, char b1, char b2 ) 
	{ 
		// Text that already has the brackets is returned unchanged, so adding them twice does not
		// double them.
		if( hasBrks( s, b1, b2 ) ) {
			return s;
		} else {
			return b1 + s + b2;
		}
	}
	public static String remBrks( String s, char b ) { return remBrks( s, b, b ); }
	public static String remBrks( String s, char b1, char b2 ) 
	{ 
		if( hasBrks( s, b1, b2 ) ) { 
			return s.substring( 1, s.length()-1 ); 
		} else {
			return s;
		}
	}
}
