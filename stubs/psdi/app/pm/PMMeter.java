/*
 * Stand-in for the host framework's class PMMeter: a meter-based schedule line of a PM (object
 * PMMETER); the core Mbo behaviour (copy, save) is all it adds here.
 */
package psdi.app.pm;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class PMMeter extends Mbo implements PMMeterRemote
{
	public PMMeter(MboSet ms) throws MXException, RemoteException
	{
		super(ms);
	}
}
