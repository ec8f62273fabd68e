/*
 * Remote interface for the serial range set; it adds no methods.
 */
package psdi.plusa.app.plusaca;

import psdi.mbo.MboSetRemote;

public interface PlusACACatSRSetRemote extends MboSetRemote
{

}
