/*
 * Remote interface for log entry records, adding nothing to MboRemote.
 */
package psdi.plusa.app.plusalogs;

import psdi.mbo.MboRemote;

public interface PlusALogEntryRemote extends MboRemote {

}
