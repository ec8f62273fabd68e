package psdi.plusa.app.plusasa;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;

/**
 * Mbo class for the PlusASAEIConfig object.
 */
public class PlusASAEIConfig extends Mbo implements PlusASAEIConfigRemote
{

	/**
	 * Constructor
	 */
	public PlusASAEIConfig(MboSet ms)  throws RemoteException
	{
		// Adds no behaviour of its own over Mbo.
		super(ms);
	}
}
