/*
 * Stand-in for the host framework's class AssetMoveDfltSet: the non-persistent set holding the
 * defaults of an asset move (newparent, newsite, newlocation), owned by the asset being moved.
 */
package psdi.app.asset.virtual;

import java.rmi.RemoteException;

import psdi.mbo.MboServerInterface;
import psdi.mbo.NonPersistentMboSet;

public class AssetMoveDfltSet extends NonPersistentMboSet implements AssetMoveDfltSetRemote
{
	public AssetMoveDfltSet(MboServerInterface ms) throws RemoteException
	{
		super(ms);
	}
}
