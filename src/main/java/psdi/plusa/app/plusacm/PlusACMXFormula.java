package psdi.plusa.app.plusacm;

import java.rmi.RemoteException;

import psdi.mbo.MboSet;

/**
 * A cross row of a meter formula (object PLUSACMXFORMULA). Its set names the same relationships
 * as the formula's, so it behaves as PlusACMFormula does.
 */
public class PlusACMXFormula extends PlusACMFormula implements PlusACMXFormulaRemote
{
	/**
	 * Adds nothing of its own; every rule is PlusACMFormula's.
	 */
	public PlusACMXFormula(MboSet ms)
	throws RemoteException
	{
		super(ms);
	}
}
