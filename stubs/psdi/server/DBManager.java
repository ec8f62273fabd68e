/*
 * Part of the host stand-in (the type of MXServer.getDBManager()): keeps one open database
 * connection per connection key, opened through DriverManager with the server's settings.
 * freeConnection hands the connection back; it stays open for the key's next use.
 */
package psdi.server;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import psdi.security.ConnectionKey;

public class DBManager
{
    private final String url;
    private final String user;
    private final String password;
    private final Map<ConnectionKey, Connection> connections = new HashMap<>();

    public DBManager(String url, String user, String password)
    {
        this.url = url;
        this.user = user;
        this.password = password;
    }

    public synchronized Connection getConnection(ConnectionKey key)
    {
        try
        {
            Connection c = connections.get(key);
            if (c == null || c.isClosed())
            {
                c = DriverManager.getConnection(url, user, password);
                connections.put(key, c);
            }
            return c;
        }
        catch (SQLException e)
        {
            throw new IllegalStateException("cannot connect to " + url, e);
        }
    }

    public synchronized void freeConnection(ConnectionKey key)
    {
    }
}
