/*
 * Relationship names that the log code passes to getMboSet for entries, crews, problems and
 * attached documents.
 */
package psdi.plusa.app.plusalogs;

import psdi.mbo.MboSetRemote;

public interface PlusALogsSetRemote extends MboSetRemote {
	public static final String PLUSALOGENTRY = "PLUSALOGENTRY";
	public static final String PLUSACREW = "PLUSACREW";
	public static final String PLUSACM = "PLUSACM";
	public static final String DOCLINKS = "DOCLINKS";
}
