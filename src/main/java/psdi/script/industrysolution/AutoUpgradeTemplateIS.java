package psdi.script.industrysolution;

import java.io.PrintStream;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

import psdi.script.AutoUpgradeTemplate;

public abstract class AutoUpgradeTemplateIS
  extends AutoUpgradeTemplate
{
  
	public AutoUpgradeTemplateIS(Connection con) throws Exception{
		super(con);
	}	
	public AutoUpgradeTemplateIS(Connection con, PrintStream ps) throws Exception{
		super(con,ps);
	}
	public AutoUpgradeTemplateIS(Connection con, HashMap h, PrintStream ps) throws Exception{
		super(con,h,ps);
	}

    
  /**
   * Rows of tbname, colname, sameas1, sameas2. Only four-field rows are used by fixSameAs.
   */
  protected String[][] sameasNPcolsNewNPTables = null;
  
  /**
   * The third field is parsed as an int.
   */
  protected String[][] newTextSearchIndexArray=null;      // Fields: tbname, colname, ixMaxKeyNum to start with
  
  /**
   * Each entry holds four string arrays. Only the first element of tbname and startWith is read.
   */
  protected String[][][] newDescIndexArray=null;          // contains 4 fields:  tbname, startWith, columnsArray, descColumnsArray
                                                          // Each field is an array of Strings
  
  protected String[][] newPNotNullColumns=null;           // This field contains arrays of three field data:
                                                          //  tablename, colname, defaultValue
                                                          //  or five field data, whose last two fields are the sameas info:
                                                          //  tablename, colname, defaultValue, sameas1, sameas2
  
  /**
	 * Verify that the data defined in the script can actually be inserted into the table.
   */
	protected void validationChecks() throws Exception
  {
    // do superclass checks
    super.validationChecks();
    
    // make sure new non-null columns are possible
    String lastTbname="";
    if (newPNotNullColumns != null)
    {
      for (int i=0 ; i< newPNotNullColumns.length; i++)
      {
        String[] values = newPNotNullColumns[i];
        String tbname = values[0];
        String name = values[1];
        if (!(tbname.equals(lastTbname)))
        {
          // Each new non-null column must target an existing table and must not exist natively
          // yet. Either failure stops the upgrade before any change.
          if (!util.nativeTableExists(tbname))
          {
            throw new Exception("Persistent table " + tbname + " does not exist, cannot add column " + name + ".");
          }
          if (util.nativeColumnExists(tbname,name))
          {
            throw new Exception("Cannot add column " + tbname + "." + name + " because the native column already exists."
              + " Apparently you are rerunning a failed patch.  You must first clean up or refresh the database.");
          }
        }
        
      }
    }
       
  }	
   
  /**
   * Assigns attributenos to the new non-null columns, continuing per table
   * from the highest attributeno below 990.
   */
  protected void fixAttributeno() throws Exception
  {
    // do superclass fixes
    super.fixAttributeno();
    
    // set the attributeno for the new non-null columns
    String lastTbname="";
    int maxColno = 0;
    if (newPNotNullColumns != null)
    {
      for (int i=0 ; i< newPNotNullColumns.length; i++)
      {
        String[] values = newPNotNullColumns[i];
        String tbname = values[0];
        String name = values[1];
        if (!(tbname.equals(lastTbname)))
        {
          // Numbering restarts from the table's highest attributeno below 990 each time the table
          // name changes. Rows for one table should be consecutive, e.g. if the max is 12, two
          // columns get 13 and 14.
          maxColno = util.getMaxColno(tbname,false,"attributeno < 990");
          lastTbname=tbname;
        }
        maxColno++;
        colnoUpdateSub(tbname,name,maxColno);
      }
    }
  }
  
  // Sets sameas info for the new non-null columns and the new non-persistent table columns
  protected void fixSameAs() throws Exception
  {
    // do superclass fixes
    super.fixSameAs();
    
    // set sameas info in the new non-null columns
    if (newPNotNullColumns != null)
    {
      for (int i=0 ; i< newPNotNullColumns.length; i++)
      {
        String[] values = newPNotNullColumns[i];
        String tbname = values[0];
        String name = values[1];
        // Only five-field rows carry sameas info, in fields 3 and 4. Three-field rows are left
        // alone here.
        if (values.length == 5)
        {
          sameasUpdateSub(tbname,name,values[3],values[4]);
        }
      } 
    }
    
    if (sameasNPcolsNewNPTables != null)
    {
      for (int i=0 ; i< sameasNPcolsNewNPTables.length; i++)
      {
        String[] values = sameasNPcolsNewNPTables[i];
        // Only four-field rows (tbname, colname, sameas1, sameas2) are applied, and other lengths
        // are ignored.
        if (values.length == 4)
        {
          sameasUpdateSub(values[0],values[1],values[2],values[3]);
        }
      }
    }

  }
  
  protected void nativeAddSameasColumns() throws Exception
  {
    // do the other newPColumns and sameas columns in superclass
    super.nativeAddSameasColumns();
    
    // handle all newPColumns that aren't sameas columns
    if (newPColumns != null)
    {
      for (int i=0 ; i< newPColumns.length; i++)
      { 
      	String values[] = newPColumns[i];
        String tbname, name;
      	// Only two-field entries are added here as nullable columns. Other entries are handled by
      	// the superclass call above.
      	if (values.length == 2)
      	{
      	  tbname = values[0];
      	  name = values[1];
      	  nativeAddNullableColumnSub(tbname,name);
      	}
      }
    }

    // Not-null columns are added after the nullable and sameas columns.
    nativeAddNotNullColumns();
  }
  
  private void nativeAddNotNullColumns() throws Exception
  {
    if (newPNotNullColumns != null)
    {
      for (int i=0 ; i< newPNotNullColumns.length; i++)
      {
        String[] values = newPNotNullColumns[i];
        String tbname = values[0];
        String name = values[1];

        nativeAddNotNullColumnSub(tbname,name,values[2]);
      }
    }
  }
  
  // Adds a not null column, filling existing rows with the provided default
  protected void nativeAddNotNullColumnSub(String tbname, String name, String defaultValue) throws Exception 
  {
    HashMap colInfo=null;
    String sql=null;
    String columnDef=null;

    
    // Get table info for this column
    try{
      // Any failure reading metadata, including a missing column entry, surfaces as the same
      // message.
      TreeMap coltree=util.getAttributeMeta(tbname.toUpperCase(),false,true,false,false,false,null);
      TreeMap temp=(TreeMap)coltree.get("$MAXATTRIBUTES");
      colInfo = (HashMap)temp.get(name.toUpperCase());
      if (colInfo==null)
      {
        throw new Exception("Count not retrieve metadata for " +tbname + " " + name+".");
      }
    }
    catch (Exception e)
    {
      throw new Exception("Count not retrieve metadata for " +tbname + " " + name+".");
    }

    // If the column doesn't exist yet, proceed:
    if (!(util.nativeColumnExists(tbname,name)))
    { 
      if (dbIn == 1)
          sql="alter table " + tbname.toLowerCase() + " add ";
      else
        sql="alter table " + tbname.toLowerCase() + " add  ";
      // Build column statement and execute:                        
      columnDef = util.buildColumnLine(colInfo,false,dbIn==3,false);
      sql = sql + columnDef;
      
      // Here the column is added with the default directly:
      if (dbIn==3)
      {
        // When dbIn is 3 the column is added with its default in a single statement, and a
        // "sysdate" default is rewritten as "current timestamp" for that form.
        if ("sysdate".equalsIgnoreCase(defaultValue))        // sysdate is written as current timestamp here
            defaultValue = "current timestamp";
        executeSql(sql+" with default " + defaultValue);
      }
      else
      {
        // Other databases: add the column first
        executeSql(sql);
            // update column to use default:
        sql = "update " + tbname.toLowerCase() + " set " + name.toLowerCase() + " = " + defaultValue + " where " + name.toLowerCase() + " is null ";
        executeSql(sql);
            
            // Add not null condition:
        if (dbIn == 1)
          sql = "alter table " + tbname.toLowerCase() + " modify " + name.toLowerCase() +  " not null ";
        else
          sql = "alter table " + tbname.toLowerCase() + " alter column " + columnDef +  " not null ";
            executeSql(sql);
      }
    }
    else
    {
      // An existing native column is an error rather than a skip, so a rerun stops here.
      throw new Exception("Column " + tbname + "." + name + " already exists.");
    }
  }

    

  protected void newIndexes() throws Exception 
  {
    super.newIndexes();

    // When dbIn is 3, descending and text-search indexes are not created at all.
    if (dbIn == 3) return;   // the following are skipped for this database
    newDescIndexes();                  
    nativeAddTextSearchIndexes();      
  }
  
	private void nativeAddTextSearchIndexes() throws Exception
  {
    if (newTextSearchIndexArray != null)
    {
      for (int i=0 ; i< newTextSearchIndexArray.length; i++)
      { 
      	String values[] = newTextSearchIndexArray[i];
        int startWith;
      	String tbname = values[0];
      	String name = values[1];
        // The third field must be an integer string, or parseInt throws NumberFormatException and
        // stops the loop.
        startWith=Integer.parseInt(values[2]);
        
        boolean isTxtSupported = false;
        isTxtSupported = util.isRichTextSupported(tbname,null);
        
        // Table-level text search is enabled only when the table does not already support it,
        // before the column is enabled.
        if (!isTxtSupported)
        {
          enableTableRichTextSearch(tbname);
        }
        enableTableColRichTextSearch(tbname,name,startWith);
        
	    }
    }
  }
  
	protected void enableTableRichTextSearch(String tbname) throws Exception
  {
    if (util.dbIn == 2)
    {
      String handleColName=null;
      HashMap ixInfo=null;
      boolean skipCreateUniqueIndex= true, skipDb2Connect= true;
      int startIxNum= 0;
      
      String sql2AddTable=null;

      // commit pending work before enabling text search
      executeSql("commit transaction");
      
      // enable text search on the table
      sql2AddTable=util.enableRichTextSearch(tbname, null, handleColName, 
        ixInfo, skipCreateUniqueIndex, startIxNum,skipDb2Connect);			
      executeSql(sql2AddTable);
			
			executeSql("commit");
      

    }
    
  }
 	
  protected void enableTableColRichTextSearch(String tbname, String name,int startWith) throws Exception
  {
    
    String sql;
    String indexName;
    String handleColName=null;
    HashMap ixInfo=null;
    boolean skipCreateUniqueIndex= true, skipDb2Connect= true;
    int startIxNum = startWith;
    

    
    // An existing ordinary index on the column is dropped first so the text index can take its
    // place.
    indexName = util.nativeIndexExistsForColumns(tbname, new String[]
          {name});


    //Proceed with the index drop 
    if (indexName != null)
    {
      sql=null;
      if (util.dbIn == 1 || dbIn == 3)
      {
        sql="drop index " + indexName;
      }
      else if (util.dbIn == 2)
      {
        // For dbIn 2 the index name in the drop statement is qualified with the table name.
        sql="drop index " + tbname.toLowerCase()+ "." + indexName.toLowerCase();
      }
      executeSql(sql);   //Drop the existing index of the field which is to get the text index
      
    } //End if indexName != Null then drop index
    
    // Pass the (tbname, name) of the field for which it wants to enable rich text index
    // create the enable text search sql for all database
    String sql2AddTable=null;
    ArrayList textSearchSqlList =null;
      
    textSearchSqlList = new ArrayList();
    
    if (util.dbIn == 2)
    {
      // commit pending work before enabling text search
      executeSql("commit transaction");
      sql2AddTable = util.enableRichTextSearch(tbname, name, 
                       handleColName, ixInfo, 
          skipCreateUniqueIndex, startIxNum,skipDb2Connect);
      executeSql(sql2AddTable);
      
      // Execute the activation statements
      executeSql(util.activateRichTextSearch(textSearchSqlList,tbname,true));
      
      executeSql("commit");
    }
    else
    {
      sql2AddTable = util.enableRichTextSearch(tbname, name, 
                       handleColName, ixInfo, 
          skipCreateUniqueIndex, startIxNum,skipDb2Connect);
      executeSql(sql2AddTable);
    }
    
  }       

  private void newDescIndexes() throws Exception
  {
    String tbname[],colNames[],descColNames[],startWith[],sql   ="";
    String ixname,descColName;
    
    
    if (newDescIndexArray == null)
    {
      return;
    }
    for(int xx=0;xx< newDescIndexArray.length;xx++)
    {
      String[][] values = newDescIndexArray[xx];
      
      tbname = values[0];
      startWith = values[1];
      colNames = values[2];
      descColNames = values[3];
      //add desc indexes
      ixname = util.nativeIndexExistsForColumns(tbname[0], colNames);
      // If no index covers the columns yet, one is created. The name is then looked up again so
      // the maxsyskeys update targets the real index.
      if(ixname==null)
      {
        ArrayList sqlList = new ArrayList();
        try
        {
          sqlList = util.addIndex(tbname[0], colNames,startWith[0], false, null);
        }
        catch(Exception e)
        {
          // A failure building the index SQL is only printed, and an empty statement list is then
          // executed.
          if(out !=null)out.println(e.getMessage());
        }
        executeSql(sqlList);
        ixname = util.nativeIndexExistsForColumns(tbname[0], colNames);
      }
      for(int i=0; i<descColNames.length; i++)
      {
        descColName = descColNames[i];
        // Column names are upper-cased to match how colname is stored in maxsyskeys.
        sql =  "set ordering = 'D' where ixname = '"+ ixname +
        "' and colname = '"+descColName.toUpperCase() +"'";
        executeSql("update maxsyskeys "+sql);
      }
      //Recreate the index to use descending syntax
      recreateIndex(tbname[0], colNames);
    }
  }
     
  /**
   *
   * @param tableName  String       Name of the table whose index is recreated.
   * @param colNames   String[]     Columns to be included into the index
   *
   * 	Recreate the index after dropping if it exists to honor any descending options set
   * in maxsyskeys.
   */

  protected void recreateIndex(String tableName,
                            	String[] colNames) throws Exception 
  {
    TreeMap indexMeta;
    HashMap ixInfo;
    String indexName, sql=null;


    indexName = util.nativeIndexExistsForColumns(tableName, colNames);
        // if the index exists, drop and rebuild it
    if (indexName != null)
    {
      // Get Index Info:
      indexMeta = util.getIndexMeta(tableName, false);
      ixInfo = (HashMap) indexMeta.get(indexName.toUpperCase());
      
      if (util.dbIn == 1 || dbIn == 3)
      {
    	  sql="drop index " + indexName;
      }
      else if (util.dbIn == 2)
      {
    	  sql="drop index " + tableName.toLowerCase()+ "." + indexName.toLowerCase();
      }
      executeSql(sql);
      
      // Nothing happens when no index exists for the columns.
      executeSql(util.buildIndexStatement(ixInfo,true,true));
    }
  } 
}
