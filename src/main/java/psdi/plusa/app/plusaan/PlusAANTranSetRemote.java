/*
 * Remote interface for PlusAANTranSet, adding nothing to MboSetRemote.
 */
package psdi.plusa.app.plusaan;

import psdi.mbo.MboSetRemote;

public interface PlusAANTranSetRemote extends MboSetRemote {
}
