/*
 * Remote interface for PlusASANonSerialSet, adding nothing beyond MboSetRemote.
 */
package psdi.plusa.app.plusasa;

import psdi.mbo.MboSetRemote;

public interface PlusASANonSerialSetRemote extends MboSetRemote
{

}
