/*
 * Record set whose factory method builds a PlusADeferralExt for each row, so members get the
 * extension logic.
 */
package psdi.plusa.app.workorder;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class PlusADeferralExtSet extends MboSet
	implements PlusADeferralExtSetRemote	{
	public PlusADeferralExtSet(MboServerInterface ms)
		throws MXException, RemoteException	{
		super(ms);
	}
	
	/**
	 * Called by the set for each record it creates.
	 */
	protected Mbo getMboInstance(MboSet ms)
		throws MXException, RemoteException	{
		return new PlusADeferralExt(ms);
	}
}
