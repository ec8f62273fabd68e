/*
 * Names the config and path relations used with label collections.
 */
package psdi.plusa.app.plusacm;

import psdi.mbo.MboSetRemote;

public interface PlusACMLabelSetRemote extends MboSetRemote {

    public static final String PLUSACMLABELCONFIG = "PLUSACMLABELCONFIG"; //NOT TRANSLATABLE
    public static final String PLUSACMLABELPATH = "PLUSACMLABELPATH"; //NOT TRANSLATABLE

}
