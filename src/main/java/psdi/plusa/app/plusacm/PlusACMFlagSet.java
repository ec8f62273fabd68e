/*
 * Set of flag records; getMboInstance creates flag objects, so even an empty set yields the right
 * remote type.
 */
package psdi.plusa.app.plusacm;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class PlusACMFlagSet extends MboSet implements PlusACMFlagSetRemote {

	public PlusACMFlagSet(MboServerInterface ms) throws RemoteException {
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException {
		return new PlusACMFlag(ms);
	}

}
