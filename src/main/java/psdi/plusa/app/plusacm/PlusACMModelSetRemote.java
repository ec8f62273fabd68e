package psdi.plusa.app.plusacm;

import psdi.plusa.mbo.RapMboSetRemote;

/**
 * Relationship and attribute names used on models.
 */
public interface PlusACMModelSetRemote extends RapMboSetRemote {

    /**
     * Names in the PLUSACM... group are relationships used by PlusACMModel and its set.
     */
    public static final String PLUSACMBUILD = "PLUSACMBUILD"; //NOT TRANSLATABLE
    public static final String PLUSACMBUILDITEM = "PLUSACMBUILDITEM"; //NOT TRANSLATABLE
    public static final String PLUSACMBUILDXITEM = "PLUSACMBUILDXITEM"; //NOT TRANSLATABLE
    public static final String PLUSACMCONFIG = "PLUSACMCONFIG"; //NOT TRANSLATABLE
    public static final String PLUSACMPARENTBUILD = "PLUSACMPARENTBUILD"; //NOT TRANSLATABLE
    public static final String PLUSACMREVISION = "PLUSACMREVISION"; //NOT TRANSLATABLE
    public static final String PLUSACMSELECTEDBUILD = "PLUSACMSELECTEDBUILD"; //NOT TRANSLATABLE

    /**
     * PLUSANEW... names are declared here; none of the model classes refer to them.
     */
    public static final String PLUSANEWBUILD = "PLUSANEWBUILD"; //NOT TRANSLATABLE
    public static final String PLUSANEWCONFIG = "PLUSANEWCONFIG"; //NOT TRANSLATABLE
}
