/*
 * Record class that adds no behaviour to the base Mbo; PlusACMVConfigSet creates it.
 */
package psdi.plusa.app.plusacm;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;

public class PlusACMVConfig extends Mbo implements PlusACMVConfigRemote
{
	public PlusACMVConfig(MboSet ms)
	throws RemoteException
	{
		super(ms);
	}
}
