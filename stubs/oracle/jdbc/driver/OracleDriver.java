/*
 * Stand-in for Oracle's JDBC driver and the Oracle database server together; no Oracle server can
 * run here. Every jdbc:oracle:thin: URL, whatever host, port or SID it names, goes to one H2
 * database in Oracle mode, kept in the folder named by the system property plusa.db.dir (default
 * ./plusa-db). When that database is new, the schema (schema.sql on the class path) is created.
 * The connection reports a product name containing "Oracle", takes "alter session set
 * nls_date_format", and converts quoted date literals written in the session's date format
 * (DD-MON-RR by default), as the server does. It reads INTERVAL as a column name as Oracle does,
 * and numbers read with getObject come back as BigDecimal, as Oracle's NUMBER does.
 */
package oracle.jdbc.driver;

import java.io.InputStreamReader;
import java.lang.reflect.InvocationHandler;
import java.math.BigDecimal;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.SignStyle;
import java.time.temporal.ChronoField;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.h2.tools.RunScript;

public class OracleDriver implements Driver
{
    public static final String DIR_PROPERTY = "plusa.db.dir";
    private static final Pattern NLS = Pattern.compile("(?is)\\s*alter\\s+session\\s+set\\s+nls_date_format\\s*=\\s*'([^']*)'\\s*");
    private static final Pattern LITERAL = Pattern.compile("'([^']*)'");
    private static final Pattern INTERVAL = Pattern.compile("('[^']*')|(?i)\\binterval\\b(?!\\s*')");
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    public OracleDriver()
    {
    }

    public Connection defaultConnection() throws SQLException
    {
        // Opens the H2 database just as connect does; in Oracle's driver this call gives the
        // server-side connection inside the database's own Java VM.
        return open();
    }

    public Connection connect(String url, Properties info) throws SQLException
    {
        return acceptsURL(url) ? open() : null;
    }

    public boolean acceptsURL(String url)
    {
        // Only thin URLs are taken here; Oracle's driver also accepts its other jdbc:oracle:
        // kinds, such as oci.
        return url != null && url.startsWith("jdbc:oracle:thin:");
    }

    /** The H2 URL of the database in the configured folder. */
    public static String h2Url()
    {
        String dir = System.getProperty(DIR_PROPERTY, System.getProperty("user.dir") + "/plusa-db");
        return "jdbc:h2:file:" + new java.io.File(dir, "plusa").getAbsolutePath()
            + ";MODE=Oracle;NON_KEYWORDS=PRIMARY,VALUE,KEY,USER,OFFSET,YEAR,MONTH,DAY,HOUR,MINUTE,SECOND,INTERVAL";
    }

    private static synchronized Connection open() throws SQLException
    {
        Connection c = new org.h2.Driver().connect(h2Url(), new Properties());
        try (Statement st = c.createStatement();
             ResultSet rs = st.executeQuery("select count(*) from INFORMATION_SCHEMA.TABLES where TABLE_SCHEMA = 'PUBLIC'"))
        {
            rs.next();
            if (rs.getInt(1) == 0)
                RunScript.execute(c, new InputStreamReader(OracleDriver.class.getResourceAsStream("/schema.sql"), StandardCharsets.UTF_8));
        }
        return wrap(Connection.class, c, new Session());
    }

    /** What one connection's session holds: its date format. */
    private static class Session
    {
        DateTimeFormatter[] dateFormat = format("DD-MON-RR");
    }

    @SuppressWarnings("unchecked")
    private static <T> T wrap(Class<T> type, Object target, Session session)
    {
        InvocationHandler h = (proxy, method, args) -> {
            String name = method.getName();
            if (target instanceof DatabaseMetaData && name.equals("getDatabaseProductName"))
                return "Oracle (H2 stand-in)";
            if (args != null && args.length > 0 && args[0] instanceof String
                && (name.startsWith("execute") || name.startsWith("prepare") || name.equals("addBatch")))
            {
                Matcher m = NLS.matcher((String) args[0]);
                if (m.matches())
                {
                    session.dateFormat = format(m.group(1));
                    return name.equals("execute") ? Boolean.FALSE : name.startsWith("execute") ? 0 : null;
                }
                args[0] = convertDates(identifiers((String) args[0]), session.dateFormat);
            }
            Object result;
            try
            {
                result = method.invoke(target, args);
            }
            catch (InvocationTargetException e)
            {
                throw e.getCause();
            }
            if (target instanceof ResultSet && name.equals("getObject") && args.length == 1
                && result instanceof Number && !(result instanceof BigDecimal))
                return new BigDecimal(result.toString());
            if (name.equals("getConnection") && result instanceof Connection)
                return proxy instanceof Connection ? proxy : result;
            if (result instanceof java.sql.PreparedStatement || result instanceof DatabaseMetaData || result instanceof ResultSet
                || (result instanceof Statement && !(result instanceof java.sql.CallableStatement)))
                return wrap((Class<Object>) method.getReturnType(), result, session);
            return result;
        };
        return (T) Proxy.newProxyInstance(OracleDriver.class.getClassLoader(), new Class<?>[] {type}, h);
    }

    /** Quoted literals that read as dates in the session format become ISO date-time literals. */
    private static String convertDates(String sql, DateTimeFormatter[] formats)
    {
        Matcher m = LITERAL.matcher(sql);
        StringBuffer out = new StringBuffer();
        int last = 0;
        while (m.find())
        {
            out.append(sql, last, m.start());
            last = m.end();
            String text = m.group(1);
            for (DateTimeFormatter f : formats)
            {
                try
                {
                    text = LocalDateTime.parse(text.trim(), f).format(ISO);
                    break;
                }
                catch (RuntimeException notADate)
                {
                }
            }
            out.append("'").append(text).append("'");
        }
        out.append(sql.substring(last));
        return out.toString();
    }

    /** Oracle reads INTERVAL as a column name unless a quoted literal follows; H2 needs it quoted. */
    private static String identifiers(String sql)
    {
        Matcher m = INTERVAL.matcher(sql);
        StringBuffer out = new StringBuffer();
        while (m.find())
            m.appendReplacement(out, m.group(1) != null ? Matcher.quoteReplacement(m.group(1)) : "\"INTERVAL\"");
        m.appendTail(out);
        return out.toString();
    }

    /** An Oracle date format model as parsers: the whole model, then its date part alone. */
    static DateTimeFormatter[] format(String model)
    {
        String m = model.toUpperCase(Locale.ROOT).trim();
        return m.indexOf(' ') < 0 ? new DateTimeFormatter[] {parser(m)}
            : new DateTimeFormatter[] {parser(m), parser(m.substring(0, m.indexOf(' ')))};
    }

    private static DateTimeFormatter parser(String m)
    {
        DateTimeFormatterBuilder b = new DateTimeFormatterBuilder().parseCaseInsensitive();
        SignStyle n = SignStyle.NOT_NEGATIVE;
        int i = 0;
        while (i < m.length())
        {
            String rest = m.substring(i);
            // RR and YY both use a fixed pivot here, so 49 reads as 2049 and 50 as 1950; Oracle's
            // YY takes the current century, and its RR pivots on the current year.
            if (rest.startsWith("YYYY")) { b.appendValue(ChronoField.YEAR, 4); i += 4; }
            else if (rest.startsWith("RR") || rest.startsWith("YY")) { b.appendValueReduced(ChronoField.YEAR, 2, 2, 1950); i += 2; }
            else if (rest.startsWith("MON")) { b.appendPattern("MMM"); i += 3; }
            else if (rest.startsWith("MM")) { b.appendValue(ChronoField.MONTH_OF_YEAR, 1, 2, n); i += 2; }
            else if (rest.startsWith("DD")) { b.appendValue(ChronoField.DAY_OF_MONTH, 1, 2, n); i += 2; }
            else if (rest.startsWith("HH24")) { b.appendValue(ChronoField.HOUR_OF_DAY, 1, 2, n); i += 4; }
            else if (rest.startsWith("HH12")) { b.appendValue(ChronoField.CLOCK_HOUR_OF_AMPM, 1, 2, n); i += 4; }
            else if (rest.startsWith("HH")) { b.appendValue(ChronoField.CLOCK_HOUR_OF_AMPM, 1, 2, n); i += 2; }
            else if (rest.startsWith("MI")) { b.appendValue(ChronoField.MINUTE_OF_HOUR, 2); i += 2; }
            else if (rest.startsWith("SS")) { b.appendValue(ChronoField.SECOND_OF_MINUTE, 2); i += 2; }
            else if (rest.startsWith("AM") || rest.startsWith("PM")) { b.appendText(ChronoField.AMPM_OF_DAY); i += 2; }
            else { b.appendLiteral(m.charAt(i)); i++; }
        }
        if (!m.contains("HH"))
            b.parseDefaulting(ChronoField.HOUR_OF_DAY, 0);
        else if (!m.contains("HH24") && !m.contains("AM") && !m.contains("PM"))
            b.parseDefaulting(ChronoField.AMPM_OF_DAY, 0);
        b.parseDefaulting(ChronoField.MINUTE_OF_HOUR, 0).parseDefaulting(ChronoField.SECOND_OF_MINUTE, 0);
        return b.toFormatter(Locale.ENGLISH);
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
    {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion()
    {
        // Fixed at 1.0 here; Oracle's driver reports its own release.
        return 1;
    }

    public int getMinorVersion()
    {
        return 0;
    }

    public boolean jdbcCompliant()
    {
        return false;
    }

    public Logger getParentLogger()
    {
        return Logger.getLogger("oracle.jdbc");
    }
}
