/*
 * Remote set interface naming the relationships PlusALFEvent reads through getMboSet.
 */
package psdi.plusa.app.plusalf;

import psdi.mbo.MboSetRemote;

public interface PlusALFEventSetRemote extends MboSetRemote 
{
	public final static String PLUSAPM = "PLUSAPM";
	public final static String PLUSAPMMETER = "PLUSAPMMETER";
	public final static String PLUSAWORKORDER = "PLUSAWORKORDER";
}
