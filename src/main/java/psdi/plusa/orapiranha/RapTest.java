/*
 * A manual smoke test: it registers the Oracle JDBC driver, opens a connection on localhost and
 * wraps it in Rap. It reports which database type Rap detects, then prints the results of a
 * range-expression check, two RapCall validity checks and a flag lookup. Any exception is printed
 * and ends the run.
 */
package psdi.plusa.orapiranha;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Iterator;

import oracle.jdbc.driver.OracleDriver;

// Purely for testing
public class RapTest
{
	public static void main( String args[] )
	{
		new RapTest();
	}
	
	public RapTest()
	{
		// The constructor runs the whole test, so main only has to create an instance.
		try {
			test();
		} catch (Exception e) {
			System.out.println( e );
		}
	}
	
	private void test() throws Exception
	{						
		// The driver is registered explicitly before getConnection looks up a driver for the URL.
		DriverManager.registerDriver( new OracleDriver());
		
		Connection dbConn = DriverManager.getConnection( "jdbc:oracle:thin:@localhost:1521:maximo" ,"maximo","PASSWORD");
		
		Rap rap = new Rap( dbConn );
		
		if( rap.isDB2() ) {
			System.out.println( "Connected to DB2" 	  );
		} else if( rap.isOracle() ) {
			System.out.println( "Connected to Oracle" );
		}
		
		tests( rap );
		
		System.out.println( "--- end of RapTest ---" );
	}
	
	// insert your test code here
	private void tests( Rap rap ) throws Exception 
	{
		String range = "AA..ZZ, AAA..DDD";
		String v = "CCC";
		CMSRExp exp = new CMSRExp( range );
		boolean bInRange = exp.inRange( v );
		System.out.println( "Is "+v+" in range "+range+" = "+bInRange );

		CMJudgement j1 = RapCall.isValid( rap.dbConn(), 3000, null, true );
		System.out.println( "Asset 3000 has a valid part = " + j1.isPositive() );
		// Messages are printed only when the judgement carries any, and each one is cast to
		// String.
		if( j1.numberOfMessages() > 0 ) {
			Iterator itr = j1.getMessages().iterator();
			while( itr.hasNext() ) System.out.println( " -- " + (String) itr.next() );
		}	
		
		CMJudgement j2 = RapCall.isValidForInstall( rap.dbConn(), 3002, 3003, null );
		System.out.println( "Asset 3003 is valid for install = " + j2.isPositive() );
		if( j2.numberOfMessages() > 0 ) {
			Iterator itr = j2.getMessages().iterator();
			while( itr.hasNext() ) System.out.println( " -- " + (String) itr.next() );
		}		
		
		boolean MEL = RapCall.getFlagValue( rap.dbConn(), 5, 3000, 3000, "MEL" );
		System.out.println( "MEL flag for BuildID 3000 = " + MEL );
		
		System.out.println( "Tests Completed." );
	}
}
