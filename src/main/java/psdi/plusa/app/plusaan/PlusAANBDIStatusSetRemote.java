/*
 * Remote interface for PlusAANBDIStatusSet, adding nothing to MboSetRemote.
 */
package psdi.plusa.app.plusaan;

import psdi.mbo.MboSetRemote;

public interface PlusAANBDIStatusSetRemote extends MboSetRemote {
}
