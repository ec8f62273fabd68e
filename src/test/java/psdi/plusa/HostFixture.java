package psdi.plusa;

import java.nio.file.Files;

import psdi.mbo.MboSetRemote;
import psdi.server.MXServer;
import psdi.util.MXException;

/** Boots the stand-in host on a fresh database, once per test class (each class runs in its own JVM). */
public class HostFixture
{
    public static MXServer boot() throws Exception
    {
        System.setProperty("plusa.db.dir", Files.createTempDirectory("plusa").toString());
        return MXServer.getMXServer();
    }

    public static MboSetRemote set(String object) throws Exception
    {
        MXServer server = MXServer.getMXServer();
        return server.getMboSet(object, server.getSystemUserInfo());
    }

    /** group/key of what the call throws, or null when it throws nothing. */
    public static String refusal(Step step) throws Exception
    {
        try
        {
            step.run();
            return null;
        }
        catch (MXException e)
        {
            return e.getErrorGroup() + "/" + e.getErrorKey();
        }
    }

    public interface Step
    {
        void run() throws Exception;
    }
}
