/*
 * Stand-in for the host framework's class MeterReadingSet: the set of an asset meter's readings; its rows are MeterReading.
 */
package psdi.app.asset;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class MeterReadingSet extends MboSet implements MeterReadingSetRemote
{
	public MeterReadingSet(MboServerInterface ms) throws MXException, RemoteException
	{
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
	{
		return new MeterReading(ms);
	}
}
