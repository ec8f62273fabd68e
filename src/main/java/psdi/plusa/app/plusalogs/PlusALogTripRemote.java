/*
 * Remote interface for log trip records, adding nothing to MboRemote.
 */
package psdi.plusa.app.plusalogs;

import psdi.mbo.MboRemote;

public interface PlusALogTripRemote extends MboRemote {

}
