/*
 * Remote interface for PlusAANBDICheck, adding nothing to MboRemote.
 */
package psdi.plusa.app.plusaan;

import psdi.mbo.MboRemote;

public interface PlusAANBDICheckRemote extends MboRemote {
}
