package psdi.plusa.app.plusanewas;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * Set of sub assets; each row is built as a PlusANewSub.
 */
public class PlusANewSubSet extends MboSet implements PlusANewSubSetRemote
{
	/**
	 * Creates a new PlusANewSubSet object
	 */
	public PlusANewSubSet (MboServerInterface ms) throws RemoteException
	{
		super(ms);
	}

	/** Override this method to return a PlusANewSub */
	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
	{
		return new PlusANewSub(ms);
	}
	
}
