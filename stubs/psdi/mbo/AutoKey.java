/*
 * Stand-in for the host framework's class AutoKey: draws the next value of an attribute's autokey,
 * a row of table AUTOKEY (AUTOKEYNAME = the attribute name): PREFIX followed by SEED, and SEED is
 * raised by one. The row of the record's site or organization is taken before the row of neither.
 */
package psdi.mbo;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import psdi.security.UserInfo;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXSystemException;

public class AutoKey
{
    private final Connection connection;
    private final MboValueInfo valueInfo;
    private final MboRemote mbo;

    public AutoKey(Connection connection, MboValueInfo valueInfo, UserInfo userInfo, MboRemote mbo, MboSetInfo setInfo)
    {
        this.connection = connection;
        this.valueInfo = valueInfo;
        this.mbo = mbo;
    }

    public String nextValue() throws MXException, RemoteException
    {
        String site = null, org = null;
        if (mbo instanceof Mbo)
        {
            Mbo m = (Mbo) mbo;
            site = m.getMboSetUnchecked().getMboSetInfo().getMboValueInfo("SITEID") != null ? m.getString("siteid") : null;
            org = m.getMboSetUnchecked().getMboSetInfo().getMboValueInfo("ORGID") != null ? m.getString("orgid") : null;
        }
        String select = "select AUTOKEYID, PREFIX, SEED from AUTOKEY where AUTOKEYNAME = ? and (SITEID = ? or ORGID = ? or (SITEID is null and ORGID is null))"
            + " order by case when SITEID is not null then 0 when ORGID is not null then 1 else 2 end";
        try (PreparedStatement ps = connection.prepareStatement(select))
        {
            ps.setString(1, valueInfo.getName());
            ps.setString(2, site);
            ps.setString(3, org);
            try (ResultSet rs = ps.executeQuery())
            {
                if (!rs.next())
                    throw new MXApplicationException("system", "noautokey", new Object[] {valueInfo.getName()});
                long id = rs.getLong(1);
                String prefix = rs.getString(2);
                long seed = rs.getLong(3);
                try (PreparedStatement up = connection.prepareStatement("update AUTOKEY set SEED = ? where AUTOKEYID = ?"))
                {
                    up.setLong(1, seed + 1);
                    up.setLong(2, id);
                    up.executeUpdate();
                }
                return (prefix == null ? "" : prefix) + seed;
            }
        }
        catch (SQLException e)
        {
            throw new MXSystemException("system", "sql", new Object[] {select}, e);
        }
    }
}
