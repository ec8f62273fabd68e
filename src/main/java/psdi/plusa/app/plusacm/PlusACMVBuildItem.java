/*
 * Record class that adds no behaviour to the base Mbo; PlusACMVBuildItemSet creates it.
 */
package psdi.plusa.app.plusacm;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;

public class PlusACMVBuildItem extends Mbo implements PlusACMVBuildItemRemote
{
	public PlusACMVBuildItem(MboSet ms)
	throws RemoteException
	{
		super(ms);
	}
}
