/*
 * Remote higher-part set interface, naming the side-rule relationship constant.
 */
package psdi.plusa.app.plusacm;

import psdi.mbo.MboSetRemote;

public interface PlusAVHigherPartSetRemote extends MboSetRemote {

    public static final String PLUSACACATSR = "PLUSACACATSR";

}
