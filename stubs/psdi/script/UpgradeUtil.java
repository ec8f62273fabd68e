/*
 * Part of the host stand-in (the type of AutoUpgradeTemplate.util): reads the database's native
 * tables, columns and indexes through JDBC, and the host's metadata of attributes (MAXATTRIBUTE)
 * and indexes (MAXSYSINDEXES, MAXSYSKEYS) of the stand-in database, and builds the SQL an upgrade
 * script runs. Column lines are in Oracle's types, the stand-in database's. That database has no
 * text-search engine: no table has text search, and a column's text index is an ordinary index.
 */
package psdi.script;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

public class UpgradeUtil
{
    private final Connection con;
    /** 1 Oracle, 2 SQL Server, 3 DB2. */
    public final int dbIn;

    public UpgradeUtil(Connection con) throws Exception
    {
        this.con = con;
        String product = con.getMetaData().getDatabaseProductName().toUpperCase(Locale.ROOT);
        dbIn = product.contains("ORACLE") ? 1 : product.contains("DB2") ? 3 : 2;
    }

    public boolean nativeTableExists(String tbname) throws Exception
    {
        // Only Oracle's dictionary views are read here, whatever dbIn is; the host's UpgradeUtil
        // reads each supported database's own catalog.
        return !rows("select table_name from user_tables where table_name = ?", tbname).isEmpty();
    }

    public boolean nativeColumnExists(String tbname, String colname) throws Exception
    {
        return !rows("select column_name from user_tab_columns where table_name = ? and column_name = ?", tbname, colname).isEmpty();
    }

    /** The highest attributeno of the table's attributes that match the condition, 0 when none. */
    public int getMaxColno(String tbname, boolean unused, String condition) throws Exception
    {
        List<HashMap> r = rows("select max(attributeno) as m from maxattribute where objectname = ? and (" + condition + ")", tbname);
        Object max = r.get(0).get("M");
        return max == null ? 0 : ((Number) max).intValue();
    }

    /** "$MAXATTRIBUTES" → attribute name → its MAXATTRIBUTE row (column name → value). */
    public TreeMap getAttributeMeta(String tbname, boolean b1, boolean b2, boolean b3, boolean b4, boolean b5, String unused)
        throws Exception
    {
        TreeMap attrs = new TreeMap();
        for (HashMap row : rows("select * from maxattribute where objectname = ?", tbname))
            attrs.put(row.get("ATTRIBUTENAME"), row);
        TreeMap meta = new TreeMap();
        meta.put("$MAXATTRIBUTES", attrs);
        return meta;
    }

    /** "NAME TYPE" of an attribute's row. */
    public String buildColumnLine(HashMap colInfo, boolean b1, boolean db2, boolean b3) throws Exception
    {
        String type = String.valueOf(colInfo.get("MAXTYPE"));
        Object length = colInfo.get("LENGTH"), scale = colInfo.get("SCALE");
        String sql;
        if (type.matches("ALN|UPPER|LOWER|LONGALN|GL|CLOB"))
            sql = "VARCHAR2(" + num(length, 254) + ")";
        else if (type.matches("INTEGER|SMALLINT|BIGINT"))
            sql = "NUMBER(19)";
        else if (type.matches("DECIMAL|AMOUNT|FLOAT|DURATION"))
            sql = "NUMBER(" + num(length, 24) + "," + num(scale, 6) + ")";
        else if (type.equals("YORN"))
            sql = "NUMBER(1)";
        else if (type.matches("DATE|DATETIME|TIME"))
            sql = "DATE";
        else
            throw new Exception("Unknown type " + type + " of " + colInfo.get("ATTRIBUTENAME") + ".");
        return colInfo.get("ATTRIBUTENAME") + " " + sql;
    }

    public boolean isRichTextSupported(String tbname, String colname)
    {
        return false;
    }

    /** The statement that gives the column its text index (none for the table alone). */
    public String enableRichTextSearch(String tbname, String colname, String handleColName, HashMap ixInfo,
        boolean skipCreateUniqueIndex, int startIxNum, boolean skipDb2Connect)
    {
        return colname == null ? null
            : "create index " + tbname.toUpperCase(Locale.ROOT) + "_NDX" + startIxNum + " on " + tbname + " (" + colname + ")";
    }

    public String activateRichTextSearch(ArrayList sqlList, String tbname, boolean b)
    {
        return null;
    }

    /** The native index on exactly these columns, in order, or null. */
    public String nativeIndexExistsForColumns(String tbname, String[] colNames) throws Exception
    {
        TreeMap<String, TreeMap<Integer, String>> indexes = new TreeMap<>();
        try (ResultSet rs = con.getMetaData().getIndexInfo(null, null, tbname.toUpperCase(Locale.ROOT), false, false))
        {
            while (rs.next())
                indexes.computeIfAbsent(rs.getString("INDEX_NAME"), k -> new TreeMap<>())
                    .put(rs.getInt("ORDINAL_POSITION"), rs.getString("COLUMN_NAME"));
        }
        List<String> wanted = new ArrayList<>();
        for (String c : colNames)
            wanted.add(c.toUpperCase(Locale.ROOT));
        for (String name : indexes.keySet())
            if (new ArrayList<>(indexes.get(name).values()).equals(wanted))
                return name;
        return null;
    }

    /**
     * Records a new index on the columns in MAXSYSINDEXES/MAXSYSKEYS, named TABLE_NDX<n> with the
     * first free n from startWith, and returns the statement that creates it.
     */
    public ArrayList addIndex(String tbname, String[] colNames, String startWith, boolean unique, String unused) throws Exception
    {
        String tb = tbname.toUpperCase(Locale.ROOT);
        int n = Integer.parseInt(startWith);
        while (!rows("select name from maxsysindexes where name = ?", tb + "_NDX" + n).isEmpty())
            n++;
        String name = tb + "_NDX" + n;
        update("insert into maxsysindexes (maxsysindexesid, name, tbname, uniquerule) values (maxsysindexesseq.nextval, ?, ?, ?)",
            name, tb, unique ? "U" : "D");
        for (int i = 0; i < colNames.length; i++)
            update("insert into maxsyskeys (maxsyskeysid, ixname, colname, colseq, ordering) values (maxsyskeysseq.nextval, ?, ?, ?, 'A')",
                name, colNames[i].toUpperCase(Locale.ROOT), i + 1);
        ArrayList sqls = new ArrayList();
        sqls.add(buildIndexStatement(getIndexMeta(tb, false).get(name), false, false));
        return sqls;
    }

    /** Index name → its MAXSYSINDEXES row, with "KEYS": its MAXSYSKEYS rows in column order. */
    public TreeMap<String, HashMap> getIndexMeta(String tbname, boolean unused) throws Exception
    {
        TreeMap<String, HashMap> meta = new TreeMap<>();
        for (HashMap ix : rows("select * from maxsysindexes where tbname = ?", tbname))
        {
            ix.put("KEYS", rows("select * from maxsyskeys where ixname = ? order by colseq", ix.get("NAME")));
            meta.put((String) ix.get("NAME"), ix);
        }
        return meta;
    }

    public String buildIndexStatement(HashMap ixInfo, boolean b1, boolean b2)
    {
        StringBuilder cols = new StringBuilder();
        for (Object k : (List) ixInfo.get("KEYS"))
        {
            HashMap key = (HashMap) k;
            cols.append(cols.length() == 0 ? "" : ", ").append(key.get("COLNAME")).append("D".equals(key.get("ORDERING")) ? " desc" : "");
        }
        return "create " + ("U".equals(ixInfo.get("UNIQUERULE")) ? "unique " : "") + "index " + ixInfo.get("NAME")
            + " on " + ixInfo.get("TBNAME") + " (" + cols + ")";
    }

    private static int num(Object value, int otherwise)
    {
        return value == null ? otherwise : ((Number) value).intValue();
    }

    private List<HashMap> rows(String sql, Object... values) throws Exception
    {
        try (PreparedStatement ps = con.prepareStatement(sql))
        {
            for (int i = 0; i < values.length; i++)
                ps.setObject(i + 1, values[i] instanceof String ? ((String) values[i]).toUpperCase(Locale.ROOT) : values[i]);
            try (ResultSet rs = ps.executeQuery())
            {
                List<HashMap> result = new ArrayList<>();
                while (rs.next())
                {
                    HashMap row = new HashMap();
                    for (int c = 1; c <= rs.getMetaData().getColumnCount(); c++)
                        row.put(rs.getMetaData().getColumnLabel(c).toUpperCase(Locale.ROOT), rs.getObject(c));
                    result.add(row);
                }
                return result;
            }
        }
    }

    private void update(String sql, Object... values) throws Exception
    {
        try (PreparedStatement ps = con.prepareStatement(sql))
        {
            for (int i = 0; i < values.length; i++)
                ps.setObject(i + 1, values[i]);
            ps.executeUpdate();
        }
    }
}
