/*
 * The host's part, for one of the project's objects: boots the stand-in host on the configured
 * database, adds a configuration-management model (PLUSACMMODEL) named args[0], saves it, and
 * prints the base structure that PlusACMModel.add seeded, as read back from the database.
 */
package example;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXException;

public class HostExample
{
    public static void main(String[] args) throws Exception
    {
        if (args.length != 1)
        {
            System.err.println("usage: example.HostExample <model name>");
            System.exit(2);
        }
        MXServer server = MXServer.getMXServer();
        UserInfo user = server.getSystemUserInfo();
        try
        {
            MboSetRemote models = server.getMboSet("PLUSACMMODEL", user);
            MboRemote model = models.add();
            model.setValue("model", args[0]);
            models.save();

            models = server.getMboSet("PLUSACMMODEL", user);
            models.setWhere("plusacmmodelid = " + model.getUniqueIDValue());
            model = models.getMbo(0);
            print("model", model, "model", "lcnstructure", "toplcn", "labelsystem");
            for (MboRemote item = model.getMboSet("PLUSACMBUILDITEM").moveFirst(); item != null; item = model.getMboSet("PLUSACMBUILDITEM").moveNext())
            {
                print("build item", item, "plusacmbuilditemid", "name");
                print("label", item.getMboSet("PLUSACMLABEL").getMbo(0), "label", "labelsystem", "builditemid");
                print("xcat", item.getMboSet("PLUSACMXCAT").getMbo(0), "catid", "isdefault", "builditemid");
            }
            print("parent build", model.getMboSet("PLUSACMPARENTBUILD").getMbo(0), "plusacmbuildid", "lcn", "higherlcn", "indenture", "indicator", "alc", "builditemid");
            MboRemote config = model.getMboSet("PLUSACMCONFIG").getMbo(0);
            print("configuration", config, "variation", "description", "base", "abstract", "status", "buildid", "catid");
            print("catalog", config == null ? null : config.getMboSet("PLUSACACAT").getMbo(0), "plusacacatid", "part", "item");
            print("revision", model.getMboSet("PLUSACMREVISION").getMbo(0), "revision", "description", "draft", "autoupgrade", "autoupgradeoptout", "revisiondate", "buildid");
        }
        catch (MXException e)
        {
            System.err.println("error: " + e.getMessage());
            System.exit(1);
        }
    }

    private static void print(String what, MboRemote mbo, String... attributes) throws Exception
    {
        StringBuilder line = new StringBuilder(what + ":");
        if (mbo == null)
            line.append(" none");
        else
            for (String a : attributes)
                line.append(' ').append(a).append('=').append(mbo.getString(a));
        System.out.println(line);
    }
}
