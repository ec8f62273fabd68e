/*
 * Remote interface for PlusAANBDICheckSet, adding nothing to MboSetRemote.
 */
package psdi.plusa.app.plusaan;

import psdi.mbo.MboSetRemote;

public interface PlusAANBDICheckSetRemote extends MboSetRemote {
}
