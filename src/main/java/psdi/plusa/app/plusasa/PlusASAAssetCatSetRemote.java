/*
 * Remote view of the set, letting PlusASAAssetCat.add call updateFromCMItem after adding.
 */
package psdi.plusa.app.plusasa;

import java.rmi.RemoteException;

import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

public interface PlusASAAssetCatSetRemote extends MboSetRemote {

	public void updateFromCMItem() throws MXException, RemoteException;
}
