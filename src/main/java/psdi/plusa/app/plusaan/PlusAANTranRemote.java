/*
 * Remote interface for PlusAANTran, adding nothing to MboRemote.
 */
package psdi.plusa.app.plusaan;

import psdi.mbo.MboRemote;

public interface PlusAANTranRemote extends MboRemote {
}
