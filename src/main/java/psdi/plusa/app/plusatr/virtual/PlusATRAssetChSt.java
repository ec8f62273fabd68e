/*
 * Non-persistent row behind a status-change dialog for a TR asset. Each added row gets asofdate
 * set to the server's current date.
 */
package psdi.plusa.app.plusatr.virtual;

import java.rmi.RemoteException;

import psdi.mbo.MboSet;
import psdi.mbo.NonPersistentMbo;
import psdi.mbo.NonPersistentMboRemote;
import psdi.server.MXServer;
import psdi.util.MXException;

public class PlusATRAssetChSt extends NonPersistentMbo implements
		NonPersistentMboRemote {

	public PlusATRAssetChSt(MboSet ms) throws MXException, RemoteException {
		super(ms);
	}

	public void add() throws MXException, RemoteException {
		// The parent add runs first, so its defaults are in place before asofdate is set.
		super.add();

		// Default the as-of date to the current server date
		setValue("asofdate", MXServer.getMXServer().getDate(), 11L);
	}

}
