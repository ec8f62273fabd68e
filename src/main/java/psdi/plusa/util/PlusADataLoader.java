package psdi.plusa.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import oracle.jdbc.driver.OracleDriver;

/**
 * Loads rows into database tables from per-table folders under Reference_Data and then
 * Operational_Data. Each folder holds directive, default, input-column and input-data text files.
 */
public class PlusADataLoader
{
	private static Connection 		dbConn;						//database connection
	private static FileOutputStream errorLog;					//an error log containing all application errors will be written out
	private static String			rootDirectory;				//full path of root application directory
	private static String 			carriageReturnLineFeed =	//carriage return and line feed
									"\r\n";

	/** @param arg root application directory (full directory path) */
	public static void main(String[] arg)
	{
		// The root directory is the first argument. Every other path is built from it with
		// backslash separators.
		rootDirectory = arg[0];
		
		try
		{
			initialize();
			
			createData();
			
			// cleanUp runs only after a successful load. After an exception the log stays open and
			// the program does not pause.
			cleanUp();
		}
		catch(Exception e)
		{
			System.out.println(e.getMessage());
			logError(e.getMessage());
		}
	}
	
	private static void initialize() throws Exception
	{
		//display startup message
		System.out.println("Starting Maximo CM Data Load");
		
		//initialize error log
		errorLog = new FileOutputStream(rootDirectory + "\\errorLog.txt");

		HashMap propertyMap = loadPropertiesFile();

		connectToDB(propertyMap);

		setDateFormat();
	}

	//Open maximoCM.properties file, read its contents, and store in a map.
	private static HashMap loadPropertiesFile() throws Exception
	{
		//get the full path of the properties file
		String propertiesFile = rootDirectory + "\\maximoCM.properties";

		System.out.println(carriageReturnLineFeed + "Reading properties file " + propertiesFile);

		//open a buffered reader for the file and read the first line
		HashMap propertyMap = new HashMap();
		BufferedReader br = new BufferedReader(new FileReader(propertiesFile));
		String s = br.readLine();

		//load each line from the file into a map
		while(s != null)
		{
			loadPropertyMap(propertyMap, s);
			s = br.readLine();
		}

		br.close();

		return propertyMap;
	}

	/**
	 * Every line is tested for all three keys, so a later line containing the same key replaces an
	 * earlier value.
	 */
	private static void loadPropertyMap(HashMap propertyMap, String s) throws Exception
	{
		//get the database url, user, and password from the properties file
		loadPropertyValue(propertyMap, s, "mxe.db.url");
		loadPropertyValue(propertyMap, s, "mxe.db.user");
		loadPropertyValue(propertyMap, s, "mxe.db.password");
	}

	//Search the properties file for the specified property, get the property value
	//(i.e. the text following the '='), clean the string of unwanted spaces and put into a map.
	private static void loadPropertyValue(HashMap propertyMap, String s, String property) throws Exception
	{
		// The key may appear anywhere in the line. The value is whatever follows the first '='
		// after it.
		int i = s.indexOf(property);

		//if the property is not found, go on to next property
		if(i == -1)
		{
			return;
		}

		//store the property value in a map
		String propertyValue = s.substring(s.indexOf('=', i) + 1);
		propertyMap.put(property, propertyValue.trim());
	}

	private static void connectToDB(HashMap propertyMap) throws Exception
	{
		//connect to the oracle database via jdbc driver
		System.out.println(carriageReturnLineFeed + "Connecting to Database " + (String)propertyMap.get("mxe.db.url"));
		DriverManager.registerDriver(new OracleDriver());
		dbConn = DriverManager.getConnection((String)propertyMap.get("mxe.db.url"),
											 (String)propertyMap.get("mxe.db.user"),
											 (String)propertyMap.get("mxe.db.password"));
	}

	//set the oracle session date format to mm/dd/yyyy hh:mi:ss am
	private static void setDateFormat() throws Exception
	{
		Statement st = dbConn.createStatement();
		// Sets the date format that date literals in the data files must use, for example
		// '12/31/2000 11:59:59 pm'.
		st.executeUpdate("alter session set nls_date_format = 'mm/dd/yyyy hh:mi:ss am'");
		st.close();
	}

	private static void createData() throws Exception
	{
		//load reference data (constants)
		loadData("Reference");

		//load operational data (derived)
		loadData("Operational");
	}

	private static void loadData(String dataClass) throws Exception
	{
		System.out.println(carriageReturnLineFeed + "Loading " + dataClass + " Data");

		//get directory containing the data to load for this dataClass
		File dataDirectory = new File(rootDirectory + "\\" + dataClass + "_Data");

		//if directory doesn't exist, stop without throwing an exception
		String[] dataTables = dataDirectory.list();
		if(dataTables == null)
		{
			logError(dataClass + " Directory doesn't exist...no " + dataClass + " Data loaded.");
			return;
		}

		//loop thru each directory in the load directory and load the data specified
		for(int i = 0; i < dataTables.length; i++)
		{
			// The first four characters of each folder name are dropped to give the table name, so
			// "001_ASSET" loads table ASSET. Folders are taken in the order File.list returns
			// them.
			loadTable(rootDirectory + "\\" + dataClass + "_Data" + "\\" + dataTables[i], dataTables[i].substring(4).toUpperCase());
		}
	}

	private static void loadTable(String tableDirectory, String tableName) throws Exception
	{
		System.out.println("Loading Table " + tableName);

		//return without processing if table doesn't exist
		if(!tableExists(tableName))
		{
			logError("Table " + tableName + " doesn't exist.");
			return;
		}

		//load column names and directives
		HashMap columnDirectives = loadColumnDirectives(tableDirectory);

		//load column names and optional default values
		HashMap defaultValues = loadDefaultValues(tableDirectory);

		//load names of input columns
		ArrayList inputColumns = loadInputColumns(tableDirectory);

		//load complete list of table columns and their default values
		HashMap defaultTableColumns = loadTableColumns(tableName, defaultValues);

		//load input data values under directed columns
		loadInputData(tableDirectory, tableName, columnDirectives, inputColumns, defaultTableColumns);
	}

	private static boolean tableExists(String tableName) throws Exception
	{
		boolean bTableExists = false;
		// Only tables visible in user_tables count, and the name must match exactly, hence the
		// upper-casing earlier.
		PreparedStatement st = dbConn.prepareStatement("select 1 from user_tables where table_name = ?");
		st.setString(1, tableName);
		ResultSet rs = st.executeQuery();

		//if a record is found the table exists
		if(rs.next())
		{
			bTableExists = true;
		}

		rs.close();
		st.close();

		return bTableExists;
	}

	private static HashMap loadColumnDirectives(String tableDirectory) throws Exception
	{
		//load column names and directives
		HashMap columnDirectives = new HashMap();
		BufferedReader br = new BufferedReader(new FileReader(tableDirectory + "\\" + "ColumnDirectives.txt"));
		String s = br.readLine();
		int i;

		while(s != null)
		{
			//get the indexed item and put into map (column name and it's directives)
			i = s.indexOf('-');
			if(i != -1)
			{
				// The text before the first '-' is the column name, and the rest is a SQL query
				// that computes the column.
				columnDirectives.put(s.substring(0, i).trim().toUpperCase(), s.substring(i + 1).trim());
			}

			s = br.readLine();
		}

		br.close();

		return columnDirectives;
	}

	private static HashMap loadDefaultValues(String tableDirectory) throws Exception
	{
		//load column names and optional default values
		HashMap defaultValues = new HashMap();
		BufferedReader br = new BufferedReader(new FileReader(tableDirectory + "\\" + "DefaultValues.txt"));
		String s = br.readLine();
		int i;

		while(s != null)
		{
			//get the indexed item and put into map (column name and it's default value)
			i = s.indexOf('=');
			if(i != -1)
			{
				defaultValues.put(s.substring(0, i).trim().toUpperCase(), s.substring(i + 1).trim());
			}

			s = br.readLine();
		}

		br.close();

		return defaultValues;
	}

	private static ArrayList loadInputColumns(String tableDirectory) throws Exception
	{
		//load column names and into arraylist
		ArrayList inputColumns = new ArrayList();
		BufferedReader br = new BufferedReader(new FileReader(tableDirectory + "\\" + "InputColumns.txt"));
		String s = br.readLine();

		while(s != null)
		{
			//trim and put into list
			if(!s.equals(""))
			{
				// Blank lines are skipped. The position of each name in this list is the field
				// index in InputData.txt.
				inputColumns.add(s.trim().toUpperCase());
			}

			s = br.readLine();
		}

		br.close();

		return inputColumns;
	}

	private static HashMap loadTableColumns(String tableName, HashMap defaultValues) throws Exception
	{
		HashMap tableColumns = new HashMap();
		PreparedStatement st = dbConn.prepareStatement("select column_name, nullable, data_default from user_tab_columns where table_name = ?");
		st.setString(1, tableName);
		ResultSet rs = st.executeQuery();
		String fieldValue;

		while(rs.next())
		{
			// The column's database default is the starting value. A NOT NULL column with no
			// default gets 0, so the insert always supplies something.
			fieldValue = nullToString(rs.getString(3)).trim();

			//if column value is required and there is no default value put in a zero for the default value
			if(rs.getString(2).equals("N") && (fieldValue).equals(""))
			{
				fieldValue = "0";
			}

			//replace the table column default with a user supplied default if there is one
			if(defaultValues.containsKey(rs.getString(1)))
			{
				// A matching entry in DefaultValues.txt replaces the database default. Keys were
				// upper-cased when loaded to match user_tab_columns.
				fieldValue = (String)defaultValues.get(rs.getString(1));
			}

			//put the column name and it's default value into a list
			tableColumns.put(rs.getString(1), prepareValue(fieldValue));
		}

		rs.close();
		st.close();

		return tableColumns;
	}

	private static String nullToString(String value) throws Exception
	{
		if(value == null)
		{
			value = "";
		}

		return value;
	}

	//do any final cleanup necessary before using the value in a sql statement
	//put quotes around the value, convert a '^^' into a comma, etc.
	private static String prepareValue(String value) throws Exception
	{
		//use a literal value as is
		if(!(value.indexOf("nextval") > -1) &&
		   !(value.indexOf("sysdate") > -1) &&
		   !(value.startsWith("'") && value.endsWith("'")))
		{
			//put quotes around the value, doubling any quote inside it
			value = "'" + value.replace("'", "''") + "'";
		}

		int i;
		while(true)
		{
			//replace a '^^' with a ','
			i = value.indexOf("^^");
			if(i == -1)
			{
				break;
			}
			else
			{
				value = value.substring(0, i) + "," + value.substring(i + 2);
			}
		}

		return value;
	}

	private static void loadInputData(String tableDirectory, String tableName, HashMap columnDirectives, ArrayList inputColumns, HashMap defaultTableColumns) throws Exception
	{
		HashMap columnValues = new HashMap();
		int i, h, columnNumber, n = 1;

		//open a buffered reader for the input data file and read the first line
		BufferedReader br = new BufferedReader(new FileReader(tableDirectory + "\\" + "InputData.txt"));
		String s = br.readLine();

		//insert a row of data into the appropriate table for each line in the file
		while(s != null)
		{
			//pad end with commas (to allow for the delimited string handling)
			s = s.trim() + ",";

			//read each line of input data extracting the values into a map
			columnNumber = 0;
			h = -1;
			i = s.indexOf(",");
			while(i != -1)
			{
				// A line with more fields than InputColumns.txt lists makes inputColumns.get
				// throw.
				columnValues.put((String)inputColumns.get(columnNumber), s.substring(h + 1, i));
				h = i;
				i = s.indexOf(",", i + 1);
				columnNumber++;
			}

			//make a working copy of the table column map for the current input row and load up with values
			HashMap tableColumns = new HashMap(defaultTableColumns);
			// A directive takes precedence over an input value for the same column. Columns with
			// neither keep their prepared default.
			tableColumns = loadTableRow(tableColumns, columnDirectives, columnValues);

			//use the working copy of the table to build and execute the insert statement
			n = insertData(tableName, tableColumns, n);

			//get the next input row
			s = br.readLine();
		}

		br.close();
	}

	private static HashMap loadTableRow(HashMap tableColumns, HashMap columnDirectives, HashMap columnValues) throws Exception
	{
		String fieldName;
		String fieldValue;

		//iterate thru each table column and compute it's value
		Iterator i = tableColumns.keySet().iterator();
		while(i.hasNext())
		{
			fieldName = (String)i.next();

			//table column directive must override the default column value
			if(columnDirectives.containsKey(fieldName))
			{
				//compute the value using the directive (format the directive into a sql query)
				fieldValue = getDirectedValue(tableColumns, fieldName, (String)columnDirectives.get(fieldName), columnValues);
			}
			else
			{
				//table column value must override the default column value
				if(columnValues.containsKey(fieldName))
				{
					//get the value from the input file
					fieldValue = (String)columnValues.get(fieldName);
				}
				else
				{
					continue;
				}
			}

			//get the new value into shape and put back into the tableColumns instance
			tableColumns.put(fieldName, prepareValue(fieldValue));
		}

		//return the working copy of the tableColumns list with values loaded
		return tableColumns;
	}

	//format the column directive into a sql query by replacing the embedded column names
	//with input column names values. Then execute the query to compute the column value.
	private static String getDirectedValue(HashMap tableColumns, String fieldName, String fieldValue, HashMap columnValues) throws Exception
	{
		// "[name]" is replaced with the quoted input value of that field. Names that are not input
		// fields stay as written and the search moves past them.
		int j, i = fieldValue.indexOf('[');

		//replace embedded input column names (if [a]) with values
		while(i != -1)
		{
			j = fieldValue.indexOf(']', i);

			//if the input column is in the columnValues list substitute the value,
			//otherwise, it must be a table column value so do nothing for now
			String value = (String)columnValues.get(fieldValue.substring(i + 1, j).toUpperCase());
			if(value != null)
			{
				value = prepareValue(value);
				fieldValue = fieldValue.substring(0, i) + value + fieldValue.substring(j + 1);
			}

			//set up for next pass thru loop
			i = fieldValue.indexOf('[', i + 1);
		}

		//fieldValue now contains the sql query to execute
		Statement st = dbConn.createStatement();
		ResultSet rs = st.executeQuery(fieldValue);

		//get query result and put into tableColumn list
		if(rs.next())
		{
			// Only the first column of the first row is used. With no rows, the column keeps its
			// default.
			fieldValue = nullToString(rs.getString(1));
		}
		else
		{
			//if no record found, use the table default
			fieldValue = (String)tableColumns.get(fieldName);
		}

		rs.close();
		st.close();

		return fieldValue;
	}

	/**
	 * keySet and values of the same unchanged HashMap iterate in the same order, so column names
	 * and values line up once their brackets are stripped. A failed insert is logged and skipped.
	 */
	private static int insertData(String tableName, HashMap tableColumns, int n) throws Exception
	{
		//put keys and values into separate lists
		String columns = tableColumns.keySet().toString();
		String values = tableColumns.values().toString();
		Statement st = dbConn.createStatement();

		try
		{
			//execute the insert statement
			st.executeUpdate("insert into " + tableName + " (" + columns.substring(1, columns.length() - 1) + ") values (" + values.substring(1, values.length() - 1) + ")");
		}
		catch(SQLException e)
		{
			logError("Insert into " + tableName + " failed: " + e.getMessage());
		}

		st.close();

		//display a row processed message every 100 rows
		if(n%100 == 0)
		{
			System.out.println("Processed " + n + " " + tableName + " rows so far...");
		}

		//return the next row number
		n++;
		return n;
	}

	private static void logError(String error)
	{
		try
		{
			error = error + carriageReturnLineFeed;
			// Writes each char as a single byte.
			for(int i = 0; i < error.length(); i++)
			{
				errorLog.write(error.charAt(i));
			}
		}
		catch(Exception e){}
	}

	private static void cleanUp() throws Exception
	{
		closeErrorLog();

		disconnectFromDB();

		//pause so user can read the output messages from the screen before it disappears
		System.out.println(carriageReturnLineFeed + "Press Enter to close this window");

		// Waits for Enter before exiting.
		System.in.read();
	}

	private static void closeErrorLog() throws Exception
	{
		//close the error log
		errorLog.close();

		//if fileReader.read finds an empty file it will return -1
		FileReader fileReader = new FileReader(rootDirectory + "\\errorLog.txt");

		//if the error log is empty delete it
		if(fileReader.read() == -1)
		{
			fileReader.close();
			File errorFile = new File(rootDirectory + "\\errorLog.txt");
			errorFile.delete();
		}
	}

	private static void disconnectFromDB() throws Exception
	{
		//disconnect from the oracle database
		System.out.println(carriageReturnLineFeed + "Maximo CM Data Load Complete...disconnecting from Database");
		dbConn.close();
	}
}
