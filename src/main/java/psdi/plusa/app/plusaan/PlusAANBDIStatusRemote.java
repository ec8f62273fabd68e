/*
 * Remote interface for PlusAANBDIStatus, adding nothing to MboRemote.
 */
package psdi.plusa.app.plusaan;

import psdi.mbo.MboRemote;

public interface PlusAANBDIStatusRemote extends MboRemote {
}
