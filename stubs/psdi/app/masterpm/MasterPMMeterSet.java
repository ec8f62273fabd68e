/*
 * Stand-in for the host framework's class MasterPMMeterSet: the set of a master PM's meters; its rows are MasterPMMeter.
 */
package psdi.app.masterpm;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class MasterPMMeterSet extends MboSet implements MasterPMMeterSetRemote
{
	public MasterPMMeterSet(MboServerInterface ms) throws MXException, RemoteException
	{
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
	{
		return new MasterPMMeter(ms);
	}
}
