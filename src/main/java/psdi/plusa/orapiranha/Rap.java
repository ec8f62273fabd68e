/*
 * Holds the database access used by the other classes: an active JDBC connection, named
 * connections and string arguments, a per-table column cache, and an echo switch for console
 * logging. Each query helper opens a fresh Statement on the active connection, reads at most the
 * first row, and closes what it opened even on failure, rewrapping errors as RapException. SQL
 * that differs by database is picked from the driver's product name, DB2 or Oracle. Static helpers
 * handle replacing, counting, splitting, padding and trimming text.
 */
package psdi.plusa.orapiranha;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import oracle.jdbc.driver.OracleDriver;

public class Rap
  {
  /**
   * Named string arguments; getMap needs setMaps or setMap to have run first.
   */
  private HashMap iArgMap;
  /**
   * Named connections registered by setConn; setActiveConn copies one into iConnection.
   */
  private HashMap iDBConnMap;
  /**
   * Cache of getColumns results keyed by upper-cased table name, created on first use.
   */
  private HashMap iColumnMap;
  /**
   * Connection every statement uses; when null, getDBConnection falls back to the Oracle driver's
   * default connection.
   */
  private Connection iConnection;
  private Connection iConnMaximo;
  private Connection iConnSDM;
  /**
   * Gates log and logx only; handleException prints regardless.
   */
  private boolean iEcho = true;

  /**
   * Leaves iConnection null, so work goes through the driver's default connection until
   * setActiveConn sets one.
   */
  public Rap()
    {
    }

  public Rap(Connection dbConn)
    {
    iConnection = dbConn;
    }

  public void setMaps(HashMap maps)
    {
    iArgMap = maps;
    }

  /**
   * Creates the map on first use, so it can run before setMaps; a later setMaps replaces the whole
   * map.
   */
  public void setMap(String name, String value)
    {
    if (iArgMap==null)
      iArgMap = new HashMap();
    iArgMap.put(name, value);
    }

  public String getMap(String name)
    {
    return (String)iArgMap.get(name);
    }

  public void setConn(String name, Connection c)
    {
    if (iDBConnMap==null)
      iDBConnMap = new HashMap();
    iDBConnMap.put(name, c);
    }

  public void setActiveConn(String name)
    {
    // An unregistered name sets iConnection to null, which sends later calls to the default
    // connection; setConn must have run at least once, or the map is still null.
    iConnection = (Connection)iDBConnMap.get(name);
    }

  public boolean isDB2()
    {
    // Case-insensitive substring test on the product name; when the name cannot be read it is "?",
    // so both this and isOracle are false.
    return dbProductName().toLowerCase().indexOf("db2")>-1;
    }

  public boolean isOracle()
    {
    return dbProductName().toLowerCase().indexOf("ora")>-1;
    }

  /**
   * Any failure, including having no connection, returns "?" instead of throwing.
   */
  public String dbProductName()
    {
    try
      {
      return dbConn().getMetaData().getDatabaseProductName();
      }
    catch (Exception e)
      {
      return "?";
      }
    }

  /**
   * SQL expression for the current time in the active database's dialect; any product that is
   * neither DB2 nor Oracle throws.
   */
  public String systimestamp()
    throws RapException
    {
    if (isDB2())
      return "current timestamp";
    else
    if (isOracle())
      return "sysdate";
    else
      throw new RapException(unknowndb());
    }

  /**
   * One-row table for selecting expressions without a real table.
   */
  public String systable()
    throws RapException
    {
    if (isDB2())
      return "sysibm.sysdummy1";
    else
    if (isOracle())
      return "dual";
    else
      throw new RapException(unknowndb());
    }

  public String unknowndb()
    {
    return new StringBuffer().append("database product + ").append(dbProductName()).append(" not supported").toString();
    }

  public void echoOn()
    {
    iEcho = true;
    }

  public void echoOff()
    {
    iEcho = false;
    }

  public void log(String message)
    {
    if (iEcho)
      {
      // Write line to stdout.
      System.out.println(message);
      }
    }

  /**
   * Like log but without a line break, so a line can be built piece by piece.
   */
  public void logx(String chars)
    {
    if (iEcho)
      System.out.print(chars);
    }

  /**
   * Ownership of the Statement and ResultSet passes to the returned RapResultSet, and the caller
   * must close it, as getColumns does. On failure both are closed here before the exception is
   * thrown.
   */
  public RapResultSet select(String sql)
    throws RapException
    {
    Statement st = null;
    ResultSet rs = null;
    try
      {
      // Execute the select.
      st = dbStatement();
      rs = st.executeQuery(sql);

      // Wrap it in a RapResultSet.
      return new RapResultSet(st, rs);
      }
    catch (Exception e)
      {
      try {if (rs != null) rs.close();} catch (Exception e2) {};
      try {if (st != null) st.close();} catch (Exception e2) {};
      throw new RapException(new StringBuffer().append("Couldn't fetch ResultSet: ").append(e).toString());
      }
    }

  /**
   * Returns each column of the table as {name, Java type name, NULLABLE flag} in COLUMN_ID order,
   * read from the Oracle dictionary view of the current user's tables. The list is cached, so
   * later calls for the same table never query again; an unknown table yields and caches an empty
   * list.
   */
  public ArrayList getColumns(String entity)
    throws RapException
    {
    if (iColumnMap==null)
      iColumnMap = new HashMap();

    ArrayList map =  (ArrayList)iColumnMap.get(entity.toUpperCase());
    if (map==null)
      {
      map = new ArrayList();
      // The table name is upper-cased and its quotes doubled before it goes into the literal.
      RapResultSet rs = select(new StringBuffer().append("select COLUMN_NAME, DATA_TYPE, DATA_PRECISION, DATA_SCALE, NULLABLE from USER_TAB_COLUMNS where TABLE_NAME = '").append(entity.toUpperCase().replace("'", "''")).append("' order by COLUMN_ID").toString());
      while (rs.next())
        {
        String dataType = (String)rs.getColumn(2);
        int dataPrecision = RapInteger.value(toString(rs.getColumn(3)));
        int dataScale = RapInteger.value(toString(rs.getColumn(4)));
        // Mapping order matters: any CHAR type becomes String first; otherwise a positive
        // precision or scale gives Double even for whole numbers, so NUMBER(10) is Double while a
        // NUMBER with neither is Long. DATE becomes Date, and any other type keeps its dictionary
        // name.
        if (dataType.indexOf("CHAR")!=-1)
          dataType = "String";
        else
          if (dataPrecision>0 || dataScale>0)
            dataType = "Double";
          else
            if (dataType.equals("NUMBER"))
              dataType = "Long";
            else
              if (dataType.equals("DATE"))
                dataType = "Date";

        String[] col = {(String)rs.getColumn(1), dataType, (String)rs.getColumn(5)};
        map.add(col);
        }
      rs.close();

      iColumnMap.put(entity.toUpperCase(), map);
      }
    return map;
    }

  public String[] getPK(String entity)
    throws RapException
    {
    ArrayList map =  getColumns(entity);
    // Takes the first column by COLUMN_ID as the key; a table with no columns makes get(0) throw
    // IndexOutOfBoundsException.
    return (String[])map.get(0);
    }

  /**
   * Draws the next value of a sequence named after the entity. Example for entity asset: DB2 runs
   * select NextVal for ASSET from sysibm.sysdummy1, Oracle runs select ASSETSeq.NextVal from dual.
   */
  public long getNextInSeq(String entity)
    throws RapException
    {
    if (isDB2())
      return queryLong(new StringBuffer().append("select NextVal for ").append(entity.toUpperCase()).append(" from ").append(systable()).toString());
    else
    if (isOracle())
      return queryLong(new StringBuffer().append("select ").append(entity.toUpperCase()).append("Seq.NextVal from ").append(systable()).toString());
    else
      throw new RapException(unknowndb());
    }

  /**
   * Replaces every occurrence, searching from the start of the string.
   */
  static public String replace(String s, String sFind, String sReplaceWith)
    {
    return replace(s, 0, sFind, sReplaceWith, 0);
    }

  /**
   * iTimes 0 replaces all, a positive value stops after that many, and a negative value returns s
   * unchanged. A null s gives "", a null sFind or a start outside 0..length returns s, and a null
   * replacement deletes matches. Example: replace("x.x.x", 0, ".", "", 1) gives "xx.x".
   */
  static public String replace(String s, int iStartPos, String sFind, String sReplaceWith, int iTimes)
    {
    int i,j;
    String n;

    if (s==null)
      return "";
    else if (iStartPos<0 || iStartPos>s.length())
      return s;
    else if (sFind==null)
      return s;
    else if (sReplaceWith==null)
      sReplaceWith = "";

    // Sanity Check
    if (iTimes<0)
      return s;

    // Do the Replace
    j=0;
    while(true)
      {
      i = s.indexOf(sFind, iStartPos);
      if (i==-1)
        return s;
      n = s.substring(0,i);
      // Resume after the inserted text so the replacement is never matched again: replacing a with
      // aa in aaa gives aaaaaa and then stops.
      iStartPos = i+sReplaceWith.length();
      i+=sFind.length();
      n+=sReplaceWith+s.substring(i);
      s=n;

      if (iTimes == 0)
        continue;
      if (iTimes <= ++j)
        break;
      }

    // Return the New String
    return s;
    }

   /**
    * Counts non-overlapping occurrences by cutting the text after each match; count("a,,b", ",")
    * is 2 and count("aaa", "aa") is 1.
    */
   public static int count(String s, String sFind)
    {
    int iStartPos=0;
    int iCount=0;
    int i;

    while(true)
      {
      i = s.indexOf(sFind, iStartPos);
      if (i==-1)
        return iCount;
      i+=sFind.length();
      iCount++;
      s=s.substring(i);
      }
    }

  /**
   * Always returns count+1 pieces and keeps empty ones; split("a,b,", ",") gives a, b and an empty
   * last piece.
   */
  public static String[] split(String s, String find)
    {
    int i;
    int count = Rap.count(s, find);

    String[] result = new String[count+1];
    for (int i1=0; i1<=count; i1++)
      {
      i = s.indexOf(find);
      if (i==-1)
        i=s.length();
      result[i1] = s.substring(0,0+i);
      i+=find.length();
      // When the rest is used up, s becomes empty, so the remaining pieces are empty.
      if (i<s.length())
        s = s.substring(i);
      else
        s = "";
      }
    return result;
    }

  /**
   * Null-safe text form in which null becomes the empty string.
   */
  public static String toString(Object o)
    {
    if (o==null)
      return "";
    else
      return o.toString();
    }

  /**
   * Text before the first c, or null when c is absent; e1("k=v", '=') is k.
   */
  public static String e1(String e, char c)
    {
    if (e.indexOf(c)>-1)
      return e.substring(0, e.indexOf(c));
    else
      return null;
    }

  /**
   * Text after the first c, or null when c is absent; e2("k=v", '=') is v.
   */
  public static String e2(String e, char c)
    {
    if (e.indexOf(c)>-1)
      return e.substring(e.indexOf(c)+1);
    else
      return null;
    }

  public static String rPad(String s, int iWidth)
    {
    return rPad(s, ' ', iWidth);
    }

  public static String lPad(String s, int iWidth)
    {
    return lPad(s, ' ', iWidth);
    }

  public static String lZeroPad(int i, int iWidth)
    {
    return lPad(new StringBuffer().append("").append(i).toString(), '0', iWidth);
    }

  /**
   * lZeroPad(42, 5) is 00042; LFInstall uses width 20 so millisecond keys sort as text.
   */
  public static String lZeroPad(long l, int iWidth)
    {
    return lPad(new StringBuffer().append("").append(l).toString(), '0', iWidth);
    }

  /**
   * Pads on the right up to iWidth; longer strings come back whole and are never cut. Null counts
   * as empty.
   */
  public static String rPad(String s, char c, int iWidth)
    {
    int i;

    if (s==null)
      s="";

    int j = iWidth-s.length();
    for (i=0; i<j; i++)
      s+=c;

    return s;
    }

  /**
   * Pads on the left in the same way, so the original text ends at iWidth.
   */
  public static String lPad(String s, char c, int iWidth)
    {
    int i;

    if (s==null)
      s="";

    int j = iWidth-s.length();
    for (i=0; i<j; i++)
      s=c+s;

    return s;
    }

  public static String trim(String s)
    {
    if (s == null) s = "";
    return s.trim();
    }

  /**
   * Strips trailing whitespace only, as judged by Character.isWhitespace; an all-blank string
   * becomes empty.
   */
  public static String rTrim(String s)
    {
    if (s == null) s = "";
    int iWidth = s.length();
    while(--iWidth>=0 && Character.isWhitespace(s.charAt(iWidth)));
    return s.substring(0,iWidth+1);
    }

  /**
   * Keeps at most the first iWidth characters.
   */
  public static String rTrim(String s, int iWidth)
    {
    if (s == null) s = "";
    if (s.length()>iWidth)
      return s.substring(0,iWidth);
    else
      return s;
    }

  /**
   * Keeps at most the last iWidth characters; lTrim("abcdef", 2) is ef.
   */
  public static String lTrim(String s, int iWidth)
    {
    if (s == null) s = "";
    if (s.length()>iWidth)
      return s.substring(s.length()-iWidth);
    else
      return s;
    }

  /**
   * Same connection as getDBConnection, with failures rewrapped as RapException.
   */
  public Connection dbConn()
    throws RapException
    {
    try
      {
      return getDBConnection();
      }
    catch (Exception e)
      {
      throw new RapException(new StringBuffer().append("Couldn't get database connection: ").append(e).toString());
      }
    }

  /**
   * Returns the active connection, or the Oracle driver's default connection when none is set.
   */
  private Connection getDBConnection()
    throws SQLException
    {
    if (iConnection!=null)
      return iConnection;
    else
      {
      OracleDriver d = new OracleDriver();
      return d.defaultConnection();
      }
    }

  /**
   * A new Statement on every call; whoever receives it must close it.
   */
  public Statement dbStatement()
    throws RapException
    {
    try
      {
      return getDBConnection().createStatement();
      }
    catch (Exception e)
      {
      throw new RapException(new StringBuffer().append("Couldn't create dbConn statement: ").append(e).toString());
      }
    }

  /**
   * Runs the query on the caller's Statement and leaves closing to the caller.
   */
  public ResultSet select(Statement st, String sSelect)
    throws RapException
    {
    try
      {
      // Note: Returns a forward-only, read-only, result set.
      String SQL = sSelect;

      ResultSet rs = st.executeQuery(SQL);
      return rs;
      }
    catch (Exception e)
      {
      throw new RapException(new StringBuffer().append("Couldn't fetch ResultSet: ").append(e).toString());
      }
    }

  /**
   * First column of the first row as text, or null when there is no row or that value is NULL; any
   * further rows are ignored.
   */
  public String query(String select)
    throws RapException
    {
    Statement st = null;
    ResultSet rs = null;
    try
      {
      String result;

      st = dbStatement();
      rs = select(st, select);

      result = null;
      if (rs.next())
        result = rs.getString(1);
      rs.close();
      st.close();
      return result;
      }
    catch (Exception e)
      {
      try {if (rs != null) rs.close();} catch (Exception e2) {}
      try {if (st != null) st.close();} catch (Exception e2) {}
      throw new RapException(new StringBuffer().append("Couldn't execute query: ").append(e).toString());
      }
    }

  /**
   * Returns 0.0 when there is no row, and getDouble also gives 0.0 for NULL, so no row, NULL and
   * zero look the same; queryInt and queryLong follow the same pattern with 0.
   */
  public double queryDouble(String select)
    throws RapException
    {
    Statement st = null;
    ResultSet rs = null;
    try
      {
      double result;

      st = dbStatement();
      rs = select(st, select);

      result = 0.0;
      if (rs.next())
        result = rs.getDouble(1);
      rs.close();
      st.close();
      return result;
      }
    catch (Exception e)
      {
      try {if (rs != null) rs.close();} catch (Exception e2) {}
      try {if (st != null) st.close();} catch (Exception e2) {}
      throw new RapException(new StringBuffer().append("Couldn't execute query: ").append(e).toString());
      }
    }

  public int queryInt(String select)
    throws RapException
    {
    Statement st = null;
    ResultSet rs = null;
    try
      {
      int result;

      st = dbStatement();
      rs = select(st, select);

      result = 0;
      if (rs.next())
        result = rs.getInt(1);
      rs.close();
      st.close();
      return result;
      }
    catch (Exception e)
      {
      try {if (rs != null) rs.close();} catch (Exception e2) {}
      try {if (st != null) st.close();} catch (Exception e2) {}
      throw new RapException(new StringBuffer().append("Couldn't execute query: ").append(e).toString());
      }
    }

  public long queryLong(String select)
    throws RapException
    {
    Statement st = null;
    ResultSet rs = null;
    try
      {
      long result;

      st = dbStatement();
      rs = select(st, select);

      result = 0;
      if (rs.next())
        result = rs.getLong(1);
      rs.close();
      st.close();
      return result;
      }
    catch (Exception e)
      {
      try {if (rs != null) rs.close();} catch (Exception e2) {}
      try {if (st != null) st.close();} catch (Exception e2) {}
      throw new RapException(new StringBuffer().append("Couldn't execute query: ").append(e).toString());
      }
    }

  /**
   * Uses getDate, so the value is a java.sql.Date, or null for no row or NULL.
   */
  public Date queryDate(String select)
    throws RapException
    {
    Statement st = null;
    ResultSet rs = null;
    try
      {
      Date result;

      st = dbStatement();
      rs = select(st, select);

      result = null;
      if (rs.next())
        result = rs.getDate(1);
      rs.close();
      st.close();
      return result;
      }
    catch (Exception e)
      {
      try {if (rs != null) rs.close();} catch (Exception e2) {}
      try {if (st != null) st.close();} catch (Exception e2) {}
      throw new RapException(new StringBuffer().append("Couldn't execute query: ").append(e).toString());
      }
    }

  /**
   * Executes on the caller's Statement without committing; commit or rollback is a separate call.
   */
  public void update(Statement st, String sUpdate)
    throws RapException
    {
    try
      {
      String SQL = sUpdate;
      st.executeUpdate(SQL);
      }
    catch (Exception e)
      {
      throw new RapException(new StringBuffer().append("Couldn't execute update: ").append(e).toString());
      }
    }

  /**
   * Opens and closes its own Statement and does not commit.
   */
  public void update(String sUpdate)
    throws RapException
    {
    Statement st = null;
    try
      {
      st = dbStatement();
      update(st, sUpdate);
      st.close();
      }
    catch (Exception e)
      {
      try {if (st != null) st.close();} catch (Exception e2) {}
      throw new RapException(new StringBuffer().append("Couldn't execute update: ").append(e).toString());
      }
    }

  public void commit()
    throws RapException
    {
    try
      {
      getDBConnection().commit();
      }
    catch (Exception e)
      {
      throw new RapException(new StringBuffer().append("Couldn't commit: ").append(e).toString());
      }
    }

  /**
   * Performs the same commit as commit(); only the error text differs.
   */
  public void commitAndCloseCursors()
    throws RapException
    {
    try
      {
      getDBConnection().commit();
      }
    catch (Exception e)
      {
      throw new RapException(new StringBuffer().append("Couldn't commit & close cursors: ").append(e).toString());
      }
    }

  public void rollback()
    throws RapException
    {
    try
      {
      getDBConnection().rollback();
      }
    catch (Exception e)
      {
      throw new RapException(new StringBuffer().append("Couldn't rollback: ").append(e).toString());
      }
    }

  /**
   * Prints the error to standard output even when echo is off, then tries a rollback and ignores
   * any failure from it. A null argument does nothing.
   */
  public void handleException(Object e)
    {
    if (e == null)
      return;

    String sErrorText = e.toString().trim();

    System.out.println(new StringBuffer().append("Error: ").append(sErrorText).toString());

    try
      {
      rollback();
      }
    catch (Exception e2)
      {
      }
    }
  }
