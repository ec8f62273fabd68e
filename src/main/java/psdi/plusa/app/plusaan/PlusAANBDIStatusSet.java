/*
 * Set that builds PlusAANBDIStatus records, which keep their loaded revision and color their rows
 * by status.
 */
package psdi.plusa.app.plusaan;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class PlusAANBDIStatusSet extends MboSet implements
		PlusAANBDIStatusSetRemote {
	public PlusAANBDIStatusSet(MboServerInterface ms) throws RemoteException {
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException {
		return new PlusAANBDIStatus(ms);
	}
}
