/*
 * Stand-in for the host framework's class MasterPMSet: the set of master PMs; its rows are
 * MasterPM. Warnings that its rows raise are kept on the set (addWarning of MboSet).
 */
package psdi.app.masterpm;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class MasterPMSet extends MboSet implements MasterPMSetRemote
{
	public MasterPMSet(MboServerInterface ms) throws MXException, RemoteException
	{
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
	{
		return new MasterPM(ms);
	}
}
