/*
 * Stand-in for the host framework's class RefreshAssetTablesBean: the bean of the asset
 * move/modify dialog, over the assets to move; initializing it fetches them.
 */
package psdi.webclient.beans.asset;

import java.rmi.RemoteException;

import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;

public class RefreshAssetTablesBean extends DataBean
{
	public RefreshAssetTablesBean()
	{
	}

	public void initialize() throws MXException, RemoteException
	{
		super.initialize();
	}
}
