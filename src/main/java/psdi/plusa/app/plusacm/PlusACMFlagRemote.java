/*
 * Remote interface for flag records, adding nothing to MboRemote.
 */
package psdi.plusa.app.plusacm;

import psdi.mbo.MboRemote;

public interface PlusACMFlagRemote extends MboRemote {

}
