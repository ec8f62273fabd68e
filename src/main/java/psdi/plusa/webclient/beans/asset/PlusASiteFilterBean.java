/*
 * Limits the filter to the site of the application's current asset: after normal initialization, a
 * siteid QBE value is set whenever the main record is an asset.
 */
package psdi.plusa.webclient.beans.asset;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;

/**
 * Site Filter
 */
public class PlusASiteFilterBean extends DataBean
{
	protected void initialize() throws MXException, RemoteException
	{
		super.initialize();

		MboRemote m = app.getAppBean().getMbo();
		if (m != null && m.isBasedOn("ASSET"))
		{
			this.setQbe("siteid", m.getString("siteid"));
		}
	}
}
