/*
 * Relationship names passed to getMboSet by the catalog code to reach its related records.
 */
package psdi.plusa.app.plusaca;

import psdi.mbo.MboSetRemote;

public interface PlusACACatSetRemote extends MboSetRemote
{
	public final static String COMPANIES = "COMPANIES";
	public final static String PLUSACAXMASTERPM = "PLUSACAXMASTERPM";
	public final static String PLUSACACATSR = "PLUSACACATSR";
	public final static String ITEM = "ITEM";
}
