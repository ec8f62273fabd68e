/*
 * Stand-in for the host framework's class AutoUpgradeTemplate: the base of an upgrade script. A
 * script is made over a database connection; the host's part is to call process(), which runs the
 * steps in order (validationChecks, updateMetadata, fixAttributeno, fixSameAs,
 * nativeAddSameasColumns, newIndexes) and commits, or rolls back when a step fails. The steps are
 * hooks a script overrides; here they do nothing. updateMetadata is where a script writes its
 * MAXATTRIBUTE rows. The *Sub helpers do the plain work over the database through JDBC, from the
 * metadata that util (UpgradeUtil) reads.
 */
package psdi.script;

import java.io.PrintStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

public abstract class AutoUpgradeTemplate
{
    protected final Connection con;
    protected final PrintStream out;
    protected final UpgradeUtil util;
    /** 1 Oracle, 2 SQL Server, 3 DB2 (the stand-in database is Oracle's). */
    protected final int dbIn;
    /** Rows of tbname, colname: new nullable columns. */
    protected String[][] newPColumns = null;

    public AutoUpgradeTemplate(Connection con) throws Exception
    {
        this(con, null, null);
    }

    public AutoUpgradeTemplate(Connection con, PrintStream ps) throws Exception
    {
        this(con, null, ps);
    }

    public AutoUpgradeTemplate(Connection con, HashMap h, PrintStream ps) throws Exception
    {
        this.con = con;
        this.out = ps;
        this.util = new UpgradeUtil(con);
        this.dbIn = util.dbIn;
    }

    public void process() throws Exception
    {
        boolean auto = con.getAutoCommit();
        con.setAutoCommit(false);
        try
        {
            validationChecks();
            updateMetadata();
            fixAttributeno();
            fixSameAs();
            nativeAddSameasColumns();
            newIndexes();
            con.commit();
        }
        catch (Exception e)
        {
            con.rollback();
            throw e;
        }
        finally
        {
            con.setAutoCommit(auto);
        }
    }

    protected void validationChecks() throws Exception
    {
    }

    protected void updateMetadata() throws Exception
    {
    }

    protected void fixAttributeno() throws Exception
    {
    }

    protected void fixSameAs() throws Exception
    {
    }

    protected void nativeAddSameasColumns() throws Exception
    {
    }

    protected void newIndexes() throws Exception
    {
    }

    /** Runs one statement (none when sql is null), echoing it to out. */
    protected void executeSql(String sql) throws Exception
    {
        if (sql == null || sql.trim().isEmpty())
            return;
        if (out != null)
            out.println(sql);
        try (Statement st = con.createStatement())
        {
            st.execute(sql);
        }
    }

    protected void executeSql(List sqls) throws Exception
    {
        for (Object sql : sqls)
            executeSql((String) sql);
    }

    protected void colnoUpdateSub(String tbname, String name, int colno) throws Exception
    {
        update("update maxattribute set attributeno = ? where objectname = ? and attributename = ?", colno, tbname, name);
    }

    protected void sameasUpdateSub(String tbname, String name, String sameas1, String sameas2) throws Exception
    {
        update("update maxattribute set sameasobject = ?, sameasattribute = ? where objectname = ? and attributename = ?",
            sameas1, sameas2, tbname, name);
    }

    /** Adds the column, nullable, with the type its MAXATTRIBUTE row gives. */
    protected void nativeAddNullableColumnSub(String tbname, String name) throws Exception
    {
        TreeMap meta = (TreeMap) util.getAttributeMeta(tbname.toUpperCase(Locale.ROOT), false, true, false, false, false, null)
            .get("$MAXATTRIBUTES");
        HashMap colInfo = (HashMap) meta.get(name.toUpperCase(Locale.ROOT));
        if (colInfo == null)
            throw new Exception("No metadata for " + tbname + "." + name + ".");
        executeSql("alter table " + tbname.toLowerCase(Locale.ROOT) + " add " + util.buildColumnLine(colInfo, false, dbIn == 3, false));
    }

    private void update(String sql, Object... values) throws Exception
    {
        try (PreparedStatement ps = con.prepareStatement(sql))
        {
            for (int i = 0; i < values.length; i++)
                ps.setObject(i + 1, values[i] instanceof String ? ((String) values[i]).toUpperCase(Locale.ROOT) : values[i]);
            ps.executeUpdate();
        }
    }
}
