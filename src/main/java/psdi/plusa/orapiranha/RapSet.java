/*
 * Holds one table row as a map from column name to value and turns it back into literal SQL for
 * insert and update. The static readOn finders run a select through Rap, copy the first row with
 * load and close the result set. load then snapshots the values with trackUpdates, so update can
 * later write only the columns whose string form changed. The typed getters coerce stored objects
 * (BigDecimal from the driver, Double or Long from set, String) and fall back to defaults when a
 * column is missing. getSQLValue picks the formatter from the data type Rap reports for each
 * column.
 */
package psdi.plusa.orapiranha;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

// a class to handle SQL table where columns can be set easily
public class RapSet extends RapLogic
{
	private String iEntity;
	/**
	 * Snapshot taken by trackUpdates and compared against by update; it stays null until
	 * trackUpdates runs, so load or trackUpdates must come before update.
	 */
	private HashMap iInitValues;
	private HashMap iValues;
	
	public RapSet( Rap rap, String entity )
	{
		super( rap );
		iEntity = entity;
		
		// clear replaces only the value map and leaves the snapshot as it was.
		clear();
	}
	
	// read a set from the DB
	public RapSet( Rap rap, String entity, RapResultSet rs ) throws RapException
	{
		super( rap );
		// Upper-cased here only; the other constructor keeps the entity name as given.
		iEntity = entity.toUpperCase();
		
		clear();
		load( rs );
	}
	
	public void clear()
	{
		iValues = new HashMap();
	}
	
	public void set( String column, Object value )
	{
		// Keys are upper-cased, so set("descr", x) and get("DESCR") address the same entry.
		iValues.put( column.toUpperCase(), value );
	}
	
	public void set( String column, double d )
	{
		iValues.put( column.toUpperCase(), new Double( d ) );
	}
	
	public void set( String column, long l )
	{
		iValues.put( column.toUpperCase(), new Long( l ) );
	}	
	
	public Object get( String column )
	{
		return iValues.get( column.toUpperCase() );
	}
	
	// copy all values into initValues map, so we can track
	// changes through calls to set() from this point.
	public void trackUpdates()
	{
		// Shallow copy of the map: later set calls replace entries in iValues without changing the
		// snapshot.
		iInitValues = (HashMap) iValues.clone();
	}
	
	public boolean isNull()
	{
		return (iValues.size() == 0);
	}
	
	public String getString( String column )
	{
		return getStringOrNull( column, true );
	}
	
	public String getStringOrNull( String column, boolean nullable )
	{
		String s = null;
		
		Object value = get( column );
		
		// nullable picks between null and "" for a missing column; getString passes true and so
		// yields null.
		if( value == null ) {
			if( nullable ) return null;
			return "";
		}
		
		if( value instanceof BigDecimal ) {
			s = ((BigDecimal) value).toString();
		} else if( value instanceof Double ) {
			s = ((Double) value).toString();
		} else if( value instanceof Long ) {
			s = ((Long) value).toString();
		} else if( value instanceof Date ) {
			s = RapDate.userDateTime( (Date) value );
		} else if( value instanceof String ) {
			s = (String) value;
		} else {
			// Any other type is logged and treated as missing, except that the non-nullable case
			// returns the text "<null>" rather than "".
			rap().log( "unexpected class: " + value.toString() + " (should be a String)");
			if( nullable ) return null;
			return "<null>";
		}
		
		return s;
	}
	
	public String getSQLValueString( String column, boolean nullable )
	{
		String s = getStringOrNull( column, nullable );
		
		// Null and empty text are both written as the empty literal '', except that an empty
		// LangCode becomes 'EN'.
		if( (s == null) || s.equals( "" ) ) {
			// an empty language code defaults to 'EN'
			if( column.equalsIgnoreCase( "LangCode" ) )
			{
				return "'EN'";
			}
			return "''";
		}
		
		// Embedded quotes are doubled, e.g. it's is written as 'it''s'.
		return "'" + escapeQuotes( s ) + "'";
	}
	
	// double single quotes so the value stays inside its SQL string literal
	private static String escapeQuotes( String s )
	{
		if( s == null ) return null;
		return s.replace( "'", "''" );
	}
	
	public double getDouble( String column )
	{
		return getDoubleOrNull( column, false );
	}
	
	public Double getDoubleOrNull( String column, boolean nullable )
	{
		Object value = get( column );
		
		if( value == null ) {
			if( nullable ) return null;
			return new Double( 0.0 );
		}
		
		if( value instanceof BigDecimal ) {
			return new Double( ((BigDecimal) value).doubleValue() );
		} else if( value instanceof String ) {
			// Text is parsed, and text that is not a number throws NumberFormatException out of
			// this method.
			return new Double( Double.parseDouble( (String) value ) );
		} else if( !(value instanceof Double) ) {
			rap().log( "unexpected class: " + value.toString() + " (should be a Double)");
			if( nullable ) return null;
			return new Double( 0.0 );
		}
		
		return (Double) value;
	}
	
	public String getSQLValueDouble( String column, boolean nullable )
	{
		Double d = getDoubleOrNull( column, nullable );
		if( d == null ) return "''";
		// Written unquoted in Double's string form, e.g. 2.5 gives 2.5 and 1e20 gives 1.0E20.
		return "" + d.doubleValue();
	}

	public long getLong( String column )
	{
		return getLongOrNull( column, false );
	}
	
	public Long getLongOrNull( String column, boolean nullable )
	{
		Object value = get( column );
		
		if( value == null ) {
			// A missing HasLD always gives 0, even when the caller asks for nullable.
			if( column.equalsIgnoreCase( "HasLD" ) ) return new Long( 0 );
			if( nullable ) return null;
			return new Long( 0 );
		}
		
		if( value instanceof BigDecimal ) {
			return new Long( ((BigDecimal) value).longValue() );
		} else if( value instanceof String ) {
			String s = ((String) value).toLowerCase();
			// Flag text maps to 1 or 0 regardless of case, e.g. "Y" or "True" gives 1. Other text
			// is parsed as a number, and text that does not parse gives null or 0 depending on
			// nullable.
			if( s.equals( "yes" ) || s.equals( "y" ) || s.equals( "true" ) || s.equals( "t" ) || s.equals( "1" ) ) {
				return new Long( 1 );
			} else if( s.equals( "no" ) || s.equals( "n" ) || s.equals( "false" ) || s.equals( "f" ) || s.equals( "0" ) ) {
				return new Long( 0 );
			} else {
				try {
					return new Long( Long.parseLong( (String) value ) );
				}
				catch( NullPointerException ne ) {
					if( nullable ) return null;
					return new Long( 0 );
				}
				catch( NumberFormatException ne ) {
					if( nullable ) return null;
					return new Long( 0 );
				}
			}
		} else if( !(value instanceof Long) ) {
			rap().log( "unexpected class: " + value.toString() + " (should be a Long)");
			if( nullable ) return null;
			return new Long( 0 );
		}
		
		return (Long) value;
	}
	
	public String getSQLValueLong( String column, boolean nullable )
	{
		Long l = getLongOrNull( column, nullable );
		if( l == null ) return "''";
		return "" + l.longValue();
	}

	public Date getDate( String column )
	{
		// Unlike the numeric getters, this passes nullable as true, so a missing date stays null
		// instead of becoming the current date.
		return getDateOrNull( column, true );
	}
	
	public Date getDateOrNull( String column, boolean nullable )
	{
		Object value = get( column );
		
		if( value == null ) {
			if( nullable ) return null;
			return RapDate.dateNow( rap() );
		}
		
		if( !(value instanceof Date) ) {
			rap().log( "unexpected class: " + value.toString() + " (should be a Date)");
			if( nullable ) return null;
			return RapDate.dateNow( rap() );
		}
		
		return (Date) value;
	}
	
	public String getSQLValueDate( String column, boolean nullable ) throws RapException
	{
		Date d = getDateOrNull( column, nullable );
		if( d == null ) return "''";
		return RapDate.dbToDate( rap(), d );
	}
	
	public static RapSet readOnPK( Rap rap, String entity, long pk ) throws RapException
	{
		// Keys on the first primary-key column Rap reports; update shows the array holding the
		// column name at [0] and its data type at [1].
		return readOnVal( rap, entity, rap.getPK(entity)[0], pk );
	}
	
	public static RapSet readOnPK( Rap rap, String entity, String pk ) throws RapException
	{
		return readOnVal( rap, entity, rap.getPK(entity)[0], pk );
	}
	
	// may return null if none found
	public static RapSet readOnVal( Rap rap, String entity, String column, long val ) throws RapException
	{
		RapSet result = null;
		
		// The number goes in unquoted. Only the first matching row is loaded, and the result set
		// is closed whether or not a row was found.
		RapResultSet rs = rap.select( "select * from " + entity + " where " + column + " = " + val );
		if( rs.next() ) {
			result = new RapSet( rap, entity, rs );
		}
		rs.close();
		
		return result;
	}
	
	public static RapSet readOnVal( Rap rap, String entity, String column, String val ) throws RapException
	{
		RapSet result = null;
		
		RapResultSet rs = rap.select( "select * from " + entity + " where " + column + " = '" + escapeQuotes( val ) + "'" );
		if( rs.next() ) {
			result = new RapSet( rap, entity, rs );
		}
		rs.close();
		
		return result;
	}	
	
	// may return null if none found
	public static RapSet readOnWhere( Rap rap, String entity, String whereClause ) throws RapException
	{
		RapSet result = null;
		
		// whereClause is inserted verbatim, so its quoting is up to the caller.
		RapResultSet rs = rap.select( "select * from " + entity + " where " + whereClause );
		if( rs.next() ) {
			result = new RapSet( rap, entity, rs );
		}
		rs.close();
		
		return result;
	}
	
	public void loadAndClose( RapResultSet rs ) throws RapException
	{
		load( rs );
		rs.close();
	}
	
	public void load( RapResultSet rs ) throws RapException
	{
		int columnCount = rs.getColumnCount();
		
		for( int i = 0; i < columnCount; i++ ) {
			String  name = rs.getColumnLabel( i + 1 );
			Object value = rs.getColumn( i + 1 );
			// Labels are stored as the driver reports them, and a label already present in the map
			// is overwritten.
			iValues.put( name, value );
		}
		
		// Snapshots at once, so the loaded row becomes the baseline that update compares against.
		trackUpdates();
	}
	
	public void insert() throws RapException
	{
		// Each entry is a String array holding the column name, the data type and "Y" when the
		// column is nullable.
		ArrayList columns = rap().getColumns( iEntity );
		
		// No column list is named, so the values must follow the table's column order exactly as
		// getColumns returns it.
		String SQL = "insert into " + iEntity + " values (";
		
		Iterator itr = columns.iterator();
		int count = 0;
		while( itr.hasNext() ) {
			String col[] = (String[]) itr.next();
			String column 	 = col[0];
			String dataType  = col[1];
			boolean nullable = col[2].equals("Y");
			
			count++;
			if( count > 1 ) SQL = SQL + ", ";
			// For a data type getSQLValue does not recognise it returns null, which the
			// concatenation writes as the word null.
			SQL = SQL + getSQLValue( column, dataType, nullable );
		}
		
		SQL = SQL + ")";
		rap().update( SQL );
	}
	
	public void update() throws RapException
	{
		ArrayList columns = rap().getColumns( iEntity );
		String SQL = "update " + iEntity + " set ";
		
		Iterator itr = columns.iterator();
		int count = 0;
		while( itr.hasNext() ) {
			String col[] = (String[]) itr.next();
			String column 	 = col[0];
			String dataType  = col[1];
			boolean nullable = col[2].equals("Y");
			// Values are compared by string form, and a missing entry reads as "null". A loaded
			// BigDecimal 5 and a Long 5 from set therefore count as equal, while a Double 5.0
			// shows as changed.
			String v1 = iValues.get( column ) + "";
			String v2 = iInitValues.get( column ) + "";
			
			if( !v1.equals( v2 ) ) {
				// it's changed
				count++;
				
				if( count > 1 ) SQL = SQL + ", ";
				SQL = SQL + column + " = " + getSQLValue( column, dataType, nullable);
			}			
		}
		
		// When nothing changed, no statement is sent.
		if( count == 0 ) return; // no changes
		// else we have some real work to do...		
		String pk[] = rap().getPK( iEntity );
		// The row is found by the first primary-key column, formatted by its own data type as
		// non-nullable.
		SQL = SQL + " where " + pk[0] + " = " + getSQLValue( pk[0], pk[1], false );
		
		rap().update( SQL );
	}
	
	private String getSQLValue( String column, String dataType, boolean nullable ) throws RapException
	{
		String SQL = null;
		// Type names match regardless of case, and Double and Float share one formatter.
		if( dataType.equalsIgnoreCase("String") ) {
			SQL = getSQLValueString( column, nullable );
		} else if( dataType.equalsIgnoreCase("Double") || dataType.equalsIgnoreCase("Float") ) {
			SQL = getSQLValueDouble( column, nullable );
		} else if( dataType.equalsIgnoreCase("Long") ) {
			SQL = getSQLValueLong( column, nullable );
		} else if( dataType.equalsIgnoreCase("Date") ) {
			SQL = getSQLValueDate( column, nullable );
		}
		
		return SQL;
	}
}
