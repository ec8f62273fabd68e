/*
 * Remote interface for PlusANBDIMappingSet, adding nothing to MboSetRemote.
 */
package psdi.plusa.app.plusaan;

import psdi.mbo.MboSetRemote;

public interface PlusANBDIMappingSetRemote extends MboSetRemote {
}
