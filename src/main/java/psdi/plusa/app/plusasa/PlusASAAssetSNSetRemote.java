/*
 * Remote view of the set, letting PlusASAAssetSN.add call updateFromSerial after adding.
 */
package psdi.plusa.app.plusasa;

import java.rmi.RemoteException;

import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

public interface PlusASAAssetSNSetRemote extends MboSetRemote {

	public void updateFromSerial() throws MXException, RemoteException;
}
