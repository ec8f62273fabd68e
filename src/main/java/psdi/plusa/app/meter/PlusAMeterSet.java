/*
 * Meter set that creates PlusAMeter objects, so every meter it loads gets the cascading delete and
 * undelete.
 */
package psdi.plusa.app.meter;

import java.rmi.RemoteException;

import psdi.app.meter.MeterSet;
import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class PlusAMeterSet extends MeterSet implements PlusAMeterSetRemote {
	public PlusAMeterSet(MboServerInterface ms) throws MXException,
																			RemoteException {
		super(ms);
	}
	
	/**
	 * Returning PlusAMeter instead of the base class is what puts the cascade into effect for this
	 * set.
	 */
	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException {
		return new PlusAMeter(ms);
	}
}
