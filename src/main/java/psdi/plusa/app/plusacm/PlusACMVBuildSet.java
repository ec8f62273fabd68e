/*
 * Set class whose only customisation is that each record it creates is a PlusACMVBuild.
 */
package psdi.plusa.app.plusacm;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
MboSet class for vbuild
*/
public class PlusACMVBuildSet extends MboSet implements PlusACMVBuildSetRemote
{
	public PlusACMVBuildSet(MboServerInterface ms)
	throws RemoteException
	{
		super(ms);
	}

	/**
	 * The base set calls this for each row it loads or adds.
	 */
	protected Mbo getMboInstance(MboSet ms)
	throws MXException, RemoteException
	{
		return new PlusACMVBuild(ms);
	}
}
