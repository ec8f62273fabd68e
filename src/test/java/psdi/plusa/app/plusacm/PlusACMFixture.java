package psdi.plusa.app.plusacm;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.plusa.HostFixture;

/** Models and positions for the configuration-management tests, made as the host's users make them. */
public class PlusACMFixture
{
    /** Adds and saves a model with the given LCN structure, and gives it back read from the database. */
    public static MboRemote newModel(String name, String structure) throws Exception
    {
        MboSetRemote models = HostFixture.set("PLUSACMMODEL");
        MboRemote model = models.add();
        model.setValue("model", name);
        model.setValue("lcnstructure", structure);
        models.save();
        return model(name);
    }

    public static MboRemote model(String name) throws Exception
    {
        MboSetRemote models = HostFixture.set("PLUSACMMODEL");
        models.setWhere("model = '" + name + "'");
        return models.getMbo(0);
    }

    /** Adds a position under parent as the application's create-child does, with parent's build item. */
    public static MboRemote addChild(MboRemote model, MboRemote parent) throws Exception
    {
        MboSetRemote builds = model.getMboSet("PLUSACMBUILD");
        MboRemote build = builds.add();
        ((PlusACMBuildSetRemote) builds).setupNewBuild(parent, build, PlusACMBuildRemote.CHILD, model.getString("lcnstructure"));
        build.setValue("builditemid", parent.getLong("builditemid"), 2L);
        return build;
    }

    /** Installs part in system: system's new position L01 (indicator I) holds an item linked to part's catalog. */
    public static void install(MboRemote system, MboRemote part) throws Exception
    {
        MboRemote item = system.getMboSet("PLUSACMBUILDITEM").add();
        item.setValue("name", part.getString("model"));
        new PlusAFldCMXCatItem(((psdi.mbo.Mbo) item.getMboSet("PLUSACMXCAT").getMbo(0)).getMboValue("item")).setValueFromLookup(
            part.getMboSet("PLUSACMCONFIG").getMbo(0).getMboSet("PLUSACACAT").getMbo(0));
        MboRemote position = addChild(system, build(system, "L"));
        position.setValue("builditemid", item.getUniqueIDValue(), 2L);
        position.setValue("indicator", "I");
        system.getThisMboSet().save();
    }

    /** Adds and saves a configuration of the model under its base configuration (not abstract, as a new one is). */
    public static MboRemote variation(MboRemote model, String variation) throws Exception
    {
        MboSetRemote configs = model.getMboSet("PLUSACMCONFIG");
        long base = configs.getMbo(0).getUniqueIDValue();
        MboRemote config = configs.add();
        config.setValue("nhconfigid", base);
        config.setValue("variation", variation);
        model.getThisMboSet().save();
        return config;
    }

    /** Adds under parent a position holding a new build item, named and labelled name, whose part is catalog item catid. */
    public static MboRemote addPart(MboRemote model, MboRemote parent, String name, long catid) throws Exception
    {
        MboRemote item = model.getMboSet("PLUSACMBUILDITEM").add();
        item.setValue("name", name);
        item.getMboSet("PLUSACMLABEL").getMbo(0).setValue("label", name);
        MboSetRemote cats = HostFixture.set("PLUSACACAT");
        cats.setWhere("plusacacatid = " + catid);
        new PlusAFldCMXCatItem(((psdi.mbo.Mbo) item.getMboSet("PLUSACMXCAT").getMbo(0)).getMboValue("item")).setValueFromLookup(cats.getMbo(0));
        MboRemote position = addChild(model, parent);
        position.setValue("builditemid", item.getUniqueIDValue(), 2L);
        return position;
    }

    /** The model's position of this LCN. */
    public static MboRemote build(MboRemote model, String lcn) throws Exception
    {
        MboSetRemote builds = model.getMboSet("PLUSACMBUILD");
        for (MboRemote b = builds.moveFirst(); b != null; b = builds.moveNext())
            if (b.getString("lcn").equals(lcn))
                return b;
        return null;
    }
}
