/*
 * Remote interface for the flag set, adding nothing to MboSetRemote.
 */
package psdi.plusa.app.plusacm;

import psdi.mbo.MboSetRemote;

public interface PlusACMFlagSetRemote extends MboSetRemote {

}
