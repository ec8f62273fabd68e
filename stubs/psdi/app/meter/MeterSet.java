/*
 * Stand-in for the host framework's class MeterSet: the set of meter definitions; its rows are Meter.
 */
package psdi.app.meter;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class MeterSet extends MboSet implements MeterSetRemote
{
	public MeterSet(MboServerInterface ms) throws MXException, RemoteException
	{
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
	{
		return new Meter(ms);
	}
}
