package psdi.plusa.app.plusatr;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * The Mbo Set class.  Contains methods that
 * operate on a collection of PlusATRAssetStat MboS
 */
public class PlusATRAssetStatSet extends MboSet implements
		PlusATRAssetStatSetRemote
{
	/**
	 * Standard Constructor
	 * @param ms MboServerInterface
	 * @exception RemoteException
	 */
	public PlusATRAssetStatSet(MboServerInterface ms) throws RemoteException
	{
		// Creates an empty set; its rows are built by getMboInstance.
		super(ms);
	}

	/**
	 * Mbo Factory method.  Add instance of 
	 * PlusATRAssetStat Mbo to set.
	 * @param ms MboSet 
	 * @return Mbo
	 * @exception MXException
	 * @exception RemoteException
	 */
	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
	{
		// Every row is a read-only PlusATRAssetStat.
		return new PlusATRAssetStat(ms);
	}

}
