/*
 * Stand-in for the host framework's class AssetAppBean: the app bean of the asset application; the AppBean behaviour is all it adds here.
 */
package psdi.webclient.beans.asset;

import psdi.webclient.system.beans.AppBean;

public class AssetAppBean extends AppBean
{
	public AssetAppBean()
	{
	}
}
