/*
 * Remote set interface naming the SECONDARYMASTERPM relationship for PM action sets.
 */
package psdi.plusa.app.plusalf;

import psdi.mbo.MboSetRemote;

public interface PlusALFPMActionSetRemote extends MboSetRemote 
{
	public final static String SECONDARYMASTERPM = "SECONDARYMASTERPM";
}
