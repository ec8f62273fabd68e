/*
 * Meter set whose factory method builds every record it holds as a PlusAPMMeter, so the copy, save
 * and event logic there applies to each member.
 */
package psdi.plusa.app.pm;

import java.rmi.RemoteException;

import psdi.app.pm.PMMeterSet;
import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class PlusAPMMeterSet extends PMMeterSet implements PlusAPMMeterSetRemote
{
	public PlusAPMMeterSet(MboServerInterface ms) throws MXException, RemoteException
	{
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) 
		throws MXException, RemoteException
	{
		return new PlusAPMMeter(ms);
	}

}
