/*
 * Stand-in for the host framework's class AssetMeter: a meter attached to an asset (object
 * ASSETMETER). When added under an owner it takes the owner's asset key, as named by
 * getDeploymentInfo(), together with the owner's site and organization.
 */
package psdi.app.asset;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class AssetMeter extends Mbo implements AssetMeterRemote
{
	public AssetMeter(MboSet ms) throws MXException, RemoteException
	{
		super(ms);
	}

	public void add() throws MXException, RemoteException
	{
		super.add();
		MboRemote owner = getOwner();
		if (owner == null)
			return;
		String key = (String)getDeploymentInfo()[0];
		long flags = NOACCESSCHECK | NOVALIDATION | NOACTION;
		if (!owner.isNull(key))
			setValue(key, owner.getString(key), flags);
		if (owner.isBasedOn("ASSET"))
		{
			setValue("siteid", owner.getString("siteid"), flags);
			setValue("orgid", owner.getString("orgid"), flags);
		}
	}

	/** The owner attribute that identifies the asset, the reading relationship and the asset id attribute. */
	protected Object[] getDeploymentInfo() throws MXException, RemoteException
	{
		return new Object[] {"assetnum", "meterreading", "assetid"};
	}
}
