/*
 * Stand-in for the host framework's class MXServer: the server, one per process. On first use it
 * reads its settings (the properties file named by system property mxe.properties, else the
 * plusa.properties resource: mxe.db.url, mxe.db.user, mxe.db.password), registers the Oracle
 * driver, opens the database and reads the registry (registry.txt). It serves sets of objects,
 * database connections per user, the date, the system user, max vars, the data dictionary, the
 * application services registered by name, the cron tasks registered by name, warnings and the
 * event topics.
 */
package psdi.server;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import psdi.mbo.DataDictionary;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSetRemote;
import psdi.security.ConnectionKey;
import psdi.security.Profile;
import psdi.security.ProfileRemote;
import psdi.security.UserInfo;
import psdi.server.event.EventTopicTree;
import psdi.util.MXException;
import psdi.util.MXSystemException;

public class MXServer implements MboServerInterface
{
    private static MXServer server;
    private static final EventTopicTree TOPICS = new EventTopicTree();

    private final Properties settings = new Properties();
    private final Registry registry;
    private final DBManager dbManager;
    private final UserInfo systemUser = new UserInfo("SYSTEM");
    private final DataDictionary dataDictionary;
    private final Map<String, AppServiceRemote> services = new HashMap<>();
    private final Map<ConnectionKey, List<MXException>> warnings = new HashMap<>();

    private MXServer()
    {
        try
        {
            String path = System.getProperty("mxe.properties");
            try (InputStream in = path != null ? new FileInputStream(path) : MXServer.class.getResourceAsStream("/plusa.properties"))
            {
                if (in == null)
                    throw new IOException("no plusa.properties on the class path");
                settings.load(in);
            }
            try (InputStream in = MXServer.class.getResourceAsStream("/registry.txt"))
            {
                if (in == null)
                    throw new IOException("no registry.txt on the class path");
                registry = new Registry(in);
            }
            DriverManager.registerDriver(new oracle.jdbc.driver.OracleDriver());
        }
        catch (IOException | SQLException e)
        {
            throw new IllegalStateException("the server cannot start", e);
        }
        dbManager = new DBManager(settings.getProperty("mxe.db.url"), settings.getProperty("mxe.db.user"), settings.getProperty("mxe.db.password"));
        dataDictionary = new DataDictionary(registry, getSystemConnection());
    }

    public static synchronized MXServer getMXServer()
    {
        if (server == null)
            server = new MXServer();
        return server;
    }

    public static EventTopicTree getEventTopicTree()
    {
        return TOPICS;
    }

    public String getProperty(String key)
    {
        return settings.getProperty(key);
    }

    public Registry getRegistry()
    {
        return registry;
    }

    public DataDictionary getMaximoDD()
    {
        return dataDictionary;
    }

    public DBManager getDBManager()
    {
        return dbManager;
    }

    /** The system user's connection, for the server's own reads. */
    public Connection getSystemConnection()
    {
        return dbManager.getConnection(systemUser.getConnectionKey());
    }

    public UserInfo getSystemUserInfo()
    {
        return systemUser;
    }

    /**
     * The JVM's own clock, unlike the host's server, which gives the database server's current
     * time.
     */
    public Date getDate()
    {
        return new Date();
    }

    public String getDatabaseProductName() throws RemoteException
    {
        try
        {
            return getSystemConnection().getMetaData().getDatabaseProductName();
        }
        catch (SQLException e)
        {
            throw new RemoteException("database product name", e);
        }
    }

    public MboSetRemote getMboSet(String object, UserInfo userInfo) throws MXException, RemoteException
    {
        return dataDictionary.makeMboSet(object, userInfo, null, null, null);
    }

    public Connection getDBConnection(ConnectionKey key)
    {
        return dbManager.getConnection(key);
    }

    public void freeDBConnection(ConnectionKey key)
    {
        dbManager.freeConnection(key);
    }

    public MaxVarServiceRemote getMaxVar() throws RemoteException
    {
        try
        {
            return (MaxVarServiceRemote) lookup("MAXVARS");
        }
        catch (MXException e)
        {
            throw new RemoteException("MAXVARS", e);
        }
    }

    /**
     * A new profile on each call that allows every application option, unlike the host's, where an
     * option is allowed only through the user's security groups.
     */
    public ProfileRemote getProfile(UserInfo userInfo)
    {
        return new Profile(userInfo);
    }

    /** The text of a message: the stand-in keeps no catalogue, so "group/key". */
    public String getMessage(String group, String key, String langCode) throws MXException, RemoteException
    {
        return group + "/" + key;
    }

    /** The application service registered under name, made once (with this server when it takes one). */
    public synchronized AppServiceRemote lookup(String name) throws MXException
    {
        String key = name.toUpperCase(Locale.ROOT);
        AppServiceRemote service = services.get(key);
        if (service != null)
            return service;
        String className = registry.getService(key);
        if (className == null)
            throw new MXSystemException("system", "noservice", new Object[] {name}, null);
        try
        {
            Class<?> c = Class.forName(className);
            Constructor<?> withServer = null;
            try
            {
                withServer = c.getConstructor(MXServer.class);
            }
            catch (NoSuchMethodException none)
            {
            }
            service = (AppServiceRemote) (withServer != null ? withServer.newInstance(this) : c.getConstructor().newInstance());
        }
        catch (ReflectiveOperationException e)
        {
            throw new MXSystemException("system", "noservice", new Object[] {name}, e);
        }
        services.put(key, service);
        return service;
    }

    /** A new instance of the cron task registered as name, holding its run-as user and parameter values. */
    public SimpleCronTask getCronTask(String name) throws ReflectiveOperationException
    {
        String[] task = registry.getCronTask(name);
        if (task == null)
            return null;
        SimpleCronTask cron = (SimpleCronTask) Class.forName(task[0]).getConstructor().newInstance();
        String[] words = task[1].isEmpty() ? new String[0] : task[1].split("\\s+");
        if (words.length > 0)
            cron.setRunasUserInfo(new UserInfo(words[0]));
        for (int i = 1; i < words.length; i++)
            cron.setParam(words[i].substring(0, words[i].indexOf('=')), words[i].substring(words[i].indexOf('=') + 1));
        return cron;
    }

    public synchronized void addWarning(MXException warning, ConnectionKey key)
    {
        warnings.computeIfAbsent(key, k -> new ArrayList<>()).add(warning);
    }

    public synchronized MXException[] getWarnings(ConnectionKey key)
    {
        List<MXException> list = warnings.get(key);
        return list == null ? new MXException[0] : list.toArray(new MXException[0]);
    }

    public synchronized void clearWarnings(ConnectionKey key)
    {
        warnings.remove(key);
    }
}
