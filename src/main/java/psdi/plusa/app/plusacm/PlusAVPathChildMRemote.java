/*
 * Remote interface for path-child records, adding nothing to MboRemote.
 */
package psdi.plusa.app.plusacm;

import psdi.mbo.MboRemote;

public interface PlusAVPathChildMRemote extends MboRemote {
}
