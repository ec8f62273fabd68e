/*
 * Set that builds a PlusACAXMasterPM for each record it loads or adds, so the link's owner
 * defaults, prompt and cascade rules apply.
 */
package psdi.plusa.app.plusaca;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class PlusACAXMasterPMSet extends MboSet implements PlusACAXMasterPMSetRemote
{
	public PlusACAXMasterPMSet(MboServerInterface ms) throws RemoteException
	{
		super(ms);
	}

	/* (non-Javadoc)
	 * @see psdi.mbo.MboSet#getMboInstance(psdi.mbo.MboSet)
	 */
	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
	{
		return new PlusACAXMasterPM(ms);
	}
}
