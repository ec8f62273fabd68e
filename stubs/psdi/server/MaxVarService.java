/*
 * Part of the host stand-in (the MAXVARS service, registered in registry.txt): reads max vars,
 * rows of table MAXVARS (VARNAME, VARVALUE, SITEID, ORGID, VARTYPE). The row of the given site
 * or organization is taken before the row of neither. A max var with no row is an error.
 */
package psdi.server;

import java.rmi.RemoteException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Locale;

import psdi.util.MXException;
import psdi.util.MXSystemException;

public class MaxVarService extends AppService implements MaxVarServiceRemote
{
    public MaxVarService(MXServer server) throws RemoteException
    {
        super(server);
    }

    /** {VARVALUE, VARTYPE} of the max var, or null. */
    private String[] read(String varName, String orgSite) throws MXException
    {
        String sql = "select VARVALUE, VARTYPE from MAXVARS where VARNAME = ? and (SITEID = ? or ORGID = ? or (SITEID is null and ORGID is null))"
            + " order by case when SITEID is not null then 0 when ORGID is not null then 1 else 2 end";
        try (PreparedStatement ps = getMXServer().getSystemConnection().prepareStatement(sql))
        {
            ps.setString(1, varName.toUpperCase(Locale.ROOT));
            ps.setString(2, orgSite);
            ps.setString(3, orgSite);
            try (ResultSet rs = ps.executeQuery())
            {
                return rs.next() ? new String[] {rs.getString(1), rs.getString(2)} : null;
            }
        }
        catch (SQLException e)
        {
            throw new MXSystemException("system", "sql", new Object[] {sql}, e);
        }
    }

    public String getString(String varName, String orgSite) throws MXException, RemoteException
    {
        String[] row = read(varName, orgSite);
        if (row == null)
            throw new MXSystemException("system", "nomaxvar", new Object[] {varName}, null);
        return row[0];
    }

    public int getInt(String varName, String orgSite) throws MXException, RemoteException
    {
        String v = getString(varName, orgSite);
        return v == null || v.trim().isEmpty() ? 0 : Integer.parseInt(v.trim());
    }

    public boolean getBoolean(String varName, String orgSite) throws MXException, RemoteException
    {
        String v = getString(varName, orgSite);
        return v != null && (v.trim().equals("1") || v.trim().equalsIgnoreCase("Y") || v.trim().equalsIgnoreCase("true"));
    }

    /** VARTYPE of the max var (SITE, ORG or SYSTEM), or null. */
    public String getVarType(String varName) throws MXException
    {
        String[] row = read(varName, null);
        return row == null ? null : row[1];
    }
}
