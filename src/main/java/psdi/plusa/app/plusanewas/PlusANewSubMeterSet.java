package psdi.plusa.app.plusanewas;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * Set of sub meters; each row is built as a PlusANewSubMeter.
 */
public class PlusANewSubMeterSet extends MboSet implements PlusANewSubMeterSetRemote
{
	/**
	 * Creates a new PlusANewSubMeterSet object
	 */
	public PlusANewSubMeterSet (MboServerInterface ms) throws RemoteException
	{
		super(ms);
	}

	/** Override this method to return a PlusANewSubMeter */
	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
	{
		return new PlusANewSubMeter(ms);
	}
	
}
