/*
 * Stand-in for the host framework's class SqlFormat: fills the binds of a where clause. ":yes" and
 * ":no" give 1 and 0; ":<n>" gives the n-th value set with setLong, setInt, setBoolean,
 * setTimestamp or setObject; ":<attribute>" gives that attribute's value in the record given to
 * the constructor. Values become quoted literals (text with its quotes doubled, dates as timestamp
 * literals, null as null). Quoted text in the clause is left as it is.
 */
package psdi.mbo;

import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXException;

public class SqlFormat
{
    private final MboRemote mbo;
    private final String sql;
    private final Map<Integer, String> params = new HashMap<>();

    public SqlFormat(String sql)
    {
        this((MboRemote) null, sql);
    }

    /**
     * The UserInfo is ignored in this stub, so binds such as :&USERNAME& stay unfilled; the host's
     * SqlFormat fills them from the user's information.
     */
    public SqlFormat(UserInfo userInfo, String sql)
    {
        this((MboRemote) null, sql);
    }

    public SqlFormat(MboRemote mbo, String sql)
    {
        this.mbo = mbo;
        this.sql = sql;
    }

    /** A text literal, with its quotes doubled. */
    static String quote(String s)
    {
        return "'" + s.replace("'", "''") + "'";
    }

    /** The literal of a value as an Mbo holds it. */
    static String literal(Object v)
    {
        if (v == null || "".equals(v))
            return "null";
        if (v instanceof Boolean)
            return (Boolean) v ? "1" : "0";
        if (v instanceof Number)
            return MboValue.asString(v);
        if (v instanceof Date)
            return "TIMESTAMP '" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) v) + "'";
        return quote(v.toString());
    }

    public void setLong(int index, long value)
    {
        params.put(index, Long.toString(value));
    }

    public void setInt(int index, int value)
    {
        params.put(index, Integer.toString(value));
    }

    public void setBoolean(int index, boolean value)
    {
        params.put(index, value ? "1" : "0");
    }

    public void setTimestamp(int index, Date value)
    {
        params.put(index, literal(value));
    }

    public void setString(int index, String value)
    {
        params.put(index, literal(value));
    }

    /** A value typed as attribute of object is (a number, a yes/no flag or text). */
    public void setObject(int index, String object, String attribute, String value) throws MXException, RemoteException
    {
        MboValueInfo vi = MXServer.getMXServer().getMaximoDD().getMboSetInfo(object).getMboValueInfo(attribute);
        int type = vi == null ? MboValueInfo.ALN : vi.getType();
        if (value == null || value.isEmpty())
            params.put(index, "null");
        else if (type == MboValueInfo.INTEGER || type == MboValueInfo.DECIMAL)
            params.put(index, MboValue.asString(Double.parseDouble(value.trim())));
        else if (type == MboValueInfo.YORN)
            params.put(index, value.equalsIgnoreCase("Y") || value.equals("1") || value.equalsIgnoreCase("true") ? "1" : "0");
        else
            params.put(index, quote(value));
    }

    /** The clause with its binds filled. */
    public String format()
    {
        StringBuilder out = new StringBuilder();
        int i = 0;
        while (i < sql.length())
        {
            char c = sql.charAt(i);
            if (c == '\'')
            {
                int end = sql.indexOf('\'', i + 1);
                while (end >= 0 && end + 1 < sql.length() && sql.charAt(end + 1) == '\'')
                    end = sql.indexOf('\'', end + 2);
                end = end < 0 ? sql.length() - 1 : end;
                out.append(sql, i, end + 1);
                i = end + 1;
                continue;
            }
            if (c == ':' && i + 1 < sql.length() && (Character.isLetterOrDigit(sql.charAt(i + 1)) || sql.charAt(i + 1) == '_'))
            {
                int end = i + 1;
                while (end < sql.length() && (Character.isLetterOrDigit(sql.charAt(end)) || sql.charAt(end) == '_' || sql.charAt(end) == '.'))
                    end++;
                String name = sql.substring(i + 1, end);
                out.append(bind(name));
                i = end;
                continue;
            }
            out.append(c);
            i++;
        }
        return out.toString();
    }

    private String bind(String name)
    {
        if (name.equalsIgnoreCase("yes"))
            return "1";
        if (name.equalsIgnoreCase("no"))
            return "0";
        if (Character.isDigit(name.charAt(0)))
        {
            String v = params.get(Integer.parseInt(name));
            return v == null ? ":" + name : v;
        }
        if (mbo == null)
            return ":" + name;
        try
        {
            MboValue mv = ((Mbo) mbo).getMboValue(name);
            return literal(mv == null ? null : mv.getObject());
        }
        catch (MXException e)
        {
            throw new IllegalArgumentException("bind :" + name, e);
        }
    }
}
