/*
 * Record set that builds each row as a PlusACMXFormula through getMboInstance, the factory MboSet
 * calls when it loads or adds records.
 */
package psdi.plusa.app.plusacm;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * PlusACMXFormulaSet class for PlusACMXFormula Mbo.
 *
 */

public class PlusACMXFormulaSet extends MboSet implements PlusACMXFormulaSetRemote
{
	/**
	 * Constructor
	 * @param ms MboServerInterface
	 */
	public PlusACMXFormulaSet(MboServerInterface ms) throws RemoteException
	{
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
	{
		return new PlusACMXFormula(ms);
	}
	
}
