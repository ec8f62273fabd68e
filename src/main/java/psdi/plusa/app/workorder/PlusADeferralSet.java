/*
 * Record set that creates a PlusADeferral for each row, giving members the deferral init, add,
 * status and delete behaviour.
 */
package psdi.plusa.app.workorder;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class PlusADeferralSet extends MboSet
	implements PlusADeferralSetRemote	{
	public PlusADeferralSet(MboServerInterface ms)
		throws MXException, RemoteException	{
		super(ms);
	}
	
	/**
	 * Factory hook for each new set member.
	 */
	protected Mbo getMboInstance(MboSet ms)
		throws MXException, RemoteException	{
		return new PlusADeferral(ms);
	}
}
