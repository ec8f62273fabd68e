/*
 * Remote interface for PlusASAEIConfigSet, adding nothing beyond MboSetRemote.
 */
package psdi.plusa.app.plusasa;

import psdi.mbo.MboSetRemote;

public interface PlusASAEIConfigSetRemote extends MboSetRemote
{

}
