/*
 * Remote interface for path-child sets, adding nothing to MboSetRemote.
 */
package psdi.plusa.app.plusacm;

import psdi.mbo.MboSetRemote;

public interface PlusAVPathChildMSetRemote extends MboSetRemote {
}
