/*
 * Remote interface for the crew set; it adds nothing to MboSetRemote.
 */
package psdi.plusa.app.plusalogs;

import psdi.mbo.MboSetRemote;

public interface PlusACrewSetRemote extends MboSetRemote
{
}
