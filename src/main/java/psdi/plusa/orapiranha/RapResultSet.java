/*
 * Wraps a JDBC statement and its result set for forward-only reading, caching the metadata and
 * column count at construction. Callers loop on next() and read columns by 1-based index or by
 * name. When next, getColumnLabel or either getColumn fails, both the result set and the statement
 * are closed before a RapException is thrown, so a caller that catches it must not keep reading.
 * The long and double getters cast the column object to BigDecimal and map SQL NULL to zero.
 */
package psdi.plusa.orapiranha;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;

// This is normally obtained from a call to Rap.select()
// is intended for READ ONLY work.
// no update capabilities are provided here.
public class RapResultSet
{
	private Statement iStatement;
	private ResultSet iResultSet;
	private ResultSetMetaData iMetaData;
	private int iColumnCount;
	
	public RapResultSet( Statement st, ResultSet rs ) throws RapException
	{
		iStatement = st;
		iResultSet = rs;
		try {
			// Metadata and count are read once here, so getColumnCount never calls the driver
			// again; a failure at this point is wrapped without closing anything.
			iMetaData = rs.getMetaData();
			iColumnCount = iMetaData.getColumnCount();
		} catch (Exception e) {
			throw new RapException( "Couldn't get column count: " + e);
		}
	}
	
	// return true if another record available
	public boolean next() throws RapException
	{
		try {
			return iResultSet.next();
		} catch (SQLException e) {
			// If close itself fails, its RapException propagates instead of this one.
			close();
			throw new RapException( "ResultSet couldn't return .next(): " + e);
		}
	}
	
	public int getColumnCount() throws RapException { return iColumnCount; }
	
	public String getColumnLabel( int i ) throws RapException
	{
		try {
			// Column indexes are 1-based as in JDBC, which is why RapSet.load passes i + 1.
			return iMetaData.getColumnLabel( i );
		} catch (SQLException e) {
			close();
			throw new RapException( "Couldn't get column("+i+")'s label: " + e);
		}
	}
	
	public Object getColumn( int i ) throws RapException
	{
		try {
			return iResultSet.getObject( i );
		} catch (SQLException e) {
			close();
			throw new RapException( "Couldn't get column("+i+"): " + e);
		}
	}
	
	public String getString( int i ) throws RapException
	{
		// A plain cast: a non-String column value throws ClassCastException rather than being
		// converted, and SQL NULL comes back as null.
		return (String) getColumn( i );
	}
	
	public double getDouble( int i ) throws RapException
	{		
		Object value = getColumn( i );
		// SQL NULL reads as 0.0, the same as a stored zero; the cast requires the driver to return
		// the column as a BigDecimal.
		if( value == null) return 0.0;
		return ((BigDecimal) value).doubleValue();
	}
	
	public long getLong( int i ) throws RapException
	{
		Object value = getColumn( i );
		if( value == null) return 0;
		// longValue drops any fraction, e.g. a stored 12.9 gives 12.
		return ((BigDecimal) value).longValue();
	}

	public Date getDate( int i ) throws RapException
	{
		return (Date) getColumn( i );
	}
		
	public Object getColumn( String name ) throws RapException
	{
		try {
			return iResultSet.getObject( name );
		} catch (SQLException e) {
			close();
			throw new RapException( "Couldn't get column("+name+"): " + e);
		}
	}
	
	public void close() throws RapException
	{
		try {
			// If the result set fails to close, the exception leaves before the statement close is
			// attempted.
			iResultSet.close();
		} catch (SQLException e) {
			throw new RapException( "Couldn't close ResultSet: " + e);
		}
		try {
			iStatement.close();
		} catch (SQLException e) {
			throw new RapException( "Couldn't close Statement: " + e);
		}
	}
}
