/*
 * Stand-in for the host framework's class AssetMeterSet: the set of meters attached to an asset;
 * its rows are AssetMeter. Meters may be added on their own or under an asset only.
 */
package psdi.app.asset;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class AssetMeterSet extends MboSet implements AssetMeterSetRemote
{
	public AssetMeterSet(MboServerInterface ms) throws MXException, RemoteException
	{
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
	{
		return new AssetMeter(ms);
	}

	/** Refuses an add under an owner that is not an asset. */
	public void canAdd() throws MXException
	{
		try
		{
			MboRemote owner = getOwner();
			if (owner != null && !owner.isBasedOn("ASSET"))
				throw new MXApplicationException("asset", "assetMeterNoAdd");
		}
		catch (RemoteException e)
		{
			throw new MXApplicationException("system", "remoteexception");
		}
	}
}
