/*
 * Remote interface of the status set. It adds nothing to MboSetRemote.
 */
package psdi.plusa.app.plusatr;

import psdi.mbo.MboSetRemote;

public interface PlusATRStatusSetRemote extends MboSetRemote
{
}
