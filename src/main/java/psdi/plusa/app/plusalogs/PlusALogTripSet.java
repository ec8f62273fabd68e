/*
 * Record set that builds a PlusALogTrip object for each row it loads and otherwise keeps base set
 * behaviour.
 */
package psdi.plusa.app.plusalogs;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class PlusALogTripSet extends MboSet implements PlusALogTripSetRemote {

	public PlusALogTripSet(MboServerInterface ms) throws MXException, RemoteException {
		super(ms);
	}

	@Override
	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException {
        return new PlusALogTrip(ms);
	}

}
