/*
 * Remote interface for the log trip set, adding nothing to MboSetRemote.
 */
package psdi.plusa.app.plusalogs;

import psdi.mbo.MboSetRemote;

public interface PlusALogTripSetRemote  extends MboSetRemote {

}
