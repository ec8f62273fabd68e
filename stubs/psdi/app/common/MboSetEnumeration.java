/*
 * Stand-in for the host framework's class MboSetEnumeration: walks the rows of an MboSet from the
 * first to the last.
 */
package psdi.app.common;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

public class MboSetEnumeration
{
	private MboSetRemote set;
	private int next = 0;

	public MboSetEnumeration(MboSetRemote set)
	{
		this.set = set;
	}

	public boolean hasMoreElements() throws MXException, RemoteException
	{
		return set.getMbo(next) != null;
	}

	public MboRemote nextMbo() throws MXException, RemoteException
	{
		return set.getMbo(next++);
	}
}
