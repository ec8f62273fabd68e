package psdi.plusa;

import java.nio.file.Files;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import psdi.mbo.MboSetRemote;
import psdi.server.MXServer;
import psdi.util.MXException;

/** Boots the stand-in host on a fresh database, once per test class (each class runs in its own JVM). */
public class HostFixture
{
    public static MXServer boot() throws Exception
    {
        // Each boot gets a new temporary directory, so no data carries over from another test
        // class.
        System.setProperty("plusa.db.dir", Files.createTempDirectory("plusa").toString());
        return MXServer.getMXServer();
    }

    public static MboSetRemote set(String object) throws Exception
    {
        MXServer server = MXServer.getMXServer();
        // Sets are opened as the system user.
        return server.getMboSet(object, server.getSystemUserInfo());
    }

    /** Runs statements straight on the stand-in database, as test data. */
    public static void sql(String... statements) throws Exception
    {
        // Statements run in order on one Statement. The first that fails throws, and the rest do
        // not run.
        try (Statement st = MXServer.getMXServer().getSystemConnection().createStatement())
        {
            for (String s : statements)
                st.execute(s);
        }
    }

    /** The rows a query gives, each as its columns joined by blanks. */
    public static List<String> rows(String query) throws Exception
    {
        List<String> rows = new ArrayList<>();
        try (Statement st = MXServer.getMXServer().getSystemConnection().createStatement(); ResultSet rs = st.executeQuery(query))
        {
            while (rs.next())
            {
                StringBuilder b = new StringBuilder();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
                    b.append(i == 1 ? "" : " ").append(rs.getString(i));
                rows.add(b.toString());
            }
        }
        return rows;
    }

    /** group/key of what the call throws, or null when it throws nothing. */
    public static String refusal(Step step) throws Exception
    {
        try
        {
            step.run();
            // A null result means the step ran without throwing.
            return null;
        }
        catch (MXException e)
        {
            // Only MXException is caught; any other exception fails the test.
            return e.getErrorGroup() + "/" + e.getErrorKey();
        }
    }

    public interface Step
    {
        void run() throws Exception;
    }
}
