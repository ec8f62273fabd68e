/*
 * Record set whose factory method creates each row as a PlusACMXCat, so that class's init, add and
 * delete rules apply to every record loaded or added here.
 */
package psdi.plusa.app.plusacm;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * PlusACMXCatSet class for PlusACMXCat Mbo
 * 
 */
public class PlusACMXCatSet extends MboSet implements PlusACMXCatSetRemote
{
	/**
	 * Constructor
	 * @param ms MboServerInterface
	 */
	public PlusACMXCatSet(MboServerInterface ms) throws RemoteException
	{
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException,
			RemoteException
	{
		return new PlusACMXCat(ms);	
	}
}
