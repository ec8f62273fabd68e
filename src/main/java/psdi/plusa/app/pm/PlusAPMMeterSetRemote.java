/*
 * Remote type for the meter set, adding nothing to PMMeterSetRemote.
 */
package psdi.plusa.app.pm;

import psdi.app.pm.PMMeterSetRemote;

public interface PlusAPMMeterSetRemote extends PMMeterSetRemote
{	
}
