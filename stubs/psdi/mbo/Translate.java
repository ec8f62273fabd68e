/*
 * Stand-in for the host framework's class Translate: turns a synonym domain's values (what users
 * see, column VALUE of table SYNONYMDOMAIN) into its internal values (column MAXVALUE) and back;
 * the external default of an internal value is its row with DEFAULTS = 1. A value that the domain
 * does not hold gives null.
 */
package psdi.mbo;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.MXSystemException;

public class Translate
{
    private static String lookup(String sql, String domain, String value) throws MXException
    {
        Connection c = MXServer.getMXServer().getSystemConnection();
        try (PreparedStatement ps = c.prepareStatement(sql))
        {
            ps.setString(1, domain.toUpperCase(java.util.Locale.ROOT));
            ps.setString(2, value);
            try (ResultSet rs = ps.executeQuery())
            {
                return rs.next() ? rs.getString(1) : null;
            }
        }
        catch (SQLException e)
        {
            throw new MXSystemException("system", "sql", new Object[] {sql}, e);
        }
    }

    public String toInternalString(String domain, String external) throws MXException, RemoteException
    {
        if (external == null)
            return null;
        return lookup("select MAXVALUE from SYNONYMDOMAIN where DOMAINID = ? and upper(VALUE) = upper(?) order by DEFAULTS desc",
            domain, external);
    }

    /**
     * This stub ignores the record, and the site and organization below; the host's Translate uses
     * them to choose which domain rows apply.
     */
    public String toInternalString(String domain, String external, MboRemote mbo) throws MXException, RemoteException
    {
        return toInternalString(domain, external);
    }

    public String toExternalDefaultValue(String domain, String internal, MboRemote mbo) throws MXException, RemoteException
    {
        if (internal == null)
            return null;
        return lookup("select VALUE from SYNONYMDOMAIN where DOMAINID = ? and MAXVALUE = ? order by DEFAULTS desc", domain, internal);
    }

    public String toExternalDefaultValue(String domain, String internal, String siteId, String orgId) throws MXException, RemoteException
    {
        return toExternalDefaultValue(domain, internal, (MboRemote) null);
    }
}
