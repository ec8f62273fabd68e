/*
 * Remote interface for PlusASANonSerial, adding nothing beyond MboRemote.
 */
package psdi.plusa.app.plusasa;

import psdi.mbo.MboRemote;

public interface PlusASANonSerialRemote extends MboRemote
{

}
