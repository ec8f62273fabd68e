/*
 * Remote interface for higher-part records, adding nothing to MboRemote.
 */
package psdi.plusa.app.plusacm;

import psdi.mbo.MboRemote;

public interface PlusAVHigherPartRemote extends MboRemote {
}
