/*
 * Set holding life-event records; the framework calls getMboInstance to build each row as a
 * PlusALFEvent.
 */
package psdi.plusa.app.plusalf;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class PlusALFEventSet extends MboSet implements PlusALFEventSetRemote
{
	public PlusALFEventSet(MboServerInterface ms) throws RemoteException
	{
		super(ms);
	}

	/**
	 * Called per row, so every record in this set gets PlusALFEvent's derived fields.
	 */
	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
	{
		return new PlusALFEvent(ms);
	}
}
