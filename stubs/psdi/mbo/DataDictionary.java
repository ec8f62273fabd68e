/*
 * Part of the host stand-in (the type of MXServer's data dictionary getter): the descriptions of
 * the objects, built from the registry and the tables' JDBC column metadata, and the translator of
 * domain values.
 */
package psdi.mbo;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.server.Registry;
import psdi.util.MXException;
import psdi.util.MXSystemException;

public class DataDictionary
{
    private final Registry registry;
    private final Connection connection;
    private final Map<String, MboSetInfo> infos = new HashMap<>();
    private final Translate translator = new Translate();

    public DataDictionary(Registry registry, Connection connection)
    {
        this.registry = registry;
        this.connection = connection;
    }

    public Translate getTranslator()
    {
        return translator;
    }

    /**
     * The description of an object. An object that is not registered is served by a plain MboSet
     * over the table of its name, when there is one.
     */
    public synchronized MboSetInfo getMboSetInfo(String object) throws MXException
    {
        String name = object.toUpperCase(Locale.ROOT);
        MboSetInfo info = infos.get(name);
        if (info != null)
            return info;
        try
        {
            String[] reg = registry.getObject(name);
            String setClass = reg == null ? MboSet.class.getName() : reg[0];
            String table = reg == null ? name : reg[1];
            Class<?> c = Class.forName(setClass);
            if (NonPersistentMboSet.class.isAssignableFrom(c) || FauxMboSet.class.isAssignableFrom(c))
                table = null;
            info = new MboSetInfo(name, setClass, table);
            if (table != null)
            {
                DatabaseMetaData md = connection.getMetaData();
                try (ResultSet rs = md.getColumns(null, null, table, null))
                {
                    while (rs.next())
                    {
                        MboValueInfo vi = new MboValueInfo(name, rs.getString("COLUMN_NAME").toUpperCase(Locale.ROOT),
                            MboValueInfo.typeOf(rs.getInt("DATA_TYPE"), rs.getInt("COLUMN_SIZE"), rs.getInt("DECIMAL_DIGITS")), true);
                        vi.setRequired(rs.getInt("NULLABLE") == DatabaseMetaData.columnNoNulls || registry.isRequired(name, vi.getName()));
                        info.addAttribute(vi);
                    }
                }
                if (info.getAttributes().isEmpty())
                    throw new MXSystemException("system", "notable", new Object[] {name, table}, null);
            }
            for (String attribute : registry.getFieldAttributes(name))
                info.addAttribute(new MboValueInfo(name, attribute, MboValueInfo.UNKNOWN, false));
        }
        catch (SQLException | ClassNotFoundException e)
        {
            throw new MXSystemException("system", "noobject", new Object[] {name}, e);
        }
        infos.put(name, info);
        return info;
    }

    /**
     * Makes the set of an object for a user: its class (from the registry) built on the server
     * (a FauxMboSet on its owner), set up with its owner, relationship name and filled where
     * clause, then its init() (for a FauxMboSet, init(userInfo)).
     */
    public MboSetRemote makeMboSet(String object, UserInfo userInfo, MboRemote owner, String relationName, String where)
        throws MXException, RemoteException
    {
        MboSetInfo info = getMboSetInfo(object);
        MboServerInterface server = MXServer.getMXServer();
        MboSet set;
        try
        {
            Class<?> c = Class.forName(info.getSetClass());
            if (FauxMboSet.class.isAssignableFrom(c))
                set = (MboSet) c.getConstructor(MboRemote.class).newInstance(owner);
            else
                set = (MboSet) c.getConstructor(MboServerInterface.class).newInstance(server);
        }
        catch (java.lang.reflect.InvocationTargetException e)
        {
            if (e.getCause() instanceof MXException)
                throw (MXException) e.getCause();
            throw new MXSystemException("system", "setclass", new Object[] {info.getSetClass()}, e.getCause());
        }
        catch (ReflectiveOperationException e)
        {
            throw new MXSystemException("system", "setclass", new Object[] {info.getSetClass()}, e);
        }
        set.setup(server, info, userInfo, owner, relationName, where);
        if (set instanceof FauxMboSet)
            ((FauxMboSet) set).init(userInfo);
        else
            set.init();
        return set;
    }
}
