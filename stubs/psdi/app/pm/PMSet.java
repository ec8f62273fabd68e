/*
 * Stand-in for the host framework's class PMSet: the set of preventive-maintenance records; its rows are PM.
 */
package psdi.app.pm;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class PMSet extends MboSet implements PMSetRemote
{
	public PMSet(MboServerInterface ms) throws MXException, RemoteException
	{
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
	{
		return new PM(ms);
	}
}
