/*
 * Stand-in for the host framework's class AssetSet: the set of assets; its rows are Asset. It
 * applies the defaults of an asset move to its rows and moves the rows whose new parent, site or
 * location was set, recording each move as an ASSETTRANS row.
 */
package psdi.app.asset;

import java.rmi.RemoteException;

import psdi.app.asset.virtual.AssetMoveDfltSetRemote;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.server.MXServer;
import psdi.util.MXException;

public class AssetSet extends MboSet implements AssetSetRemote
{
	public AssetSet(MboServerInterface ms) throws MXException, RemoteException
	{
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
	{
		return new Asset(ms);
	}

	/** Copies newparent, newsite and/or newlocation (as applytype names) from the defaults row to every asset. */
	public void applyAssetMoveDefaults(AssetMoveDfltSetRemote assetMoveDfltSet, String applytype) throws MXException, RemoteException
	{
		MboRemote dflt = assetMoveDfltSet.getMbo(0);
		if (dflt == null)
			return;
		String[] attrs = {"newparent", "newsite", "newlocation"};
		for (MboRemote asset = moveFirst(); asset != null; asset = moveNext())
			for (String attr : attrs)
				if ((applytype == null || attr.equalsIgnoreCase("new" + applytype)) && !dflt.isNull(attr))
					asset.setValue(attr, dflt.getString(attr), NOACCESSCHECK);
	}

	/**
	 * Moves every asset whose newparent, newsite or newlocation was set since it was read, or whose
	 * newparent differs from its parent: the transfer is recorded through its ASSETTRANSID
	 * relationship, parent, site and location take the new values, and the set is saved.
	 */
	public void moveAsset() throws MXException, RemoteException
	{
		long flags = NOACCESSCHECK | NOVALIDATION | NOACTION;
		for (int i = 0; getMbo(i) != null; i++)
		{
			MboRemote asset = getMbo(i);
			// A new parent still set but not yet taken (a save of the set cleared its change) moves too.
			boolean parent = asset.isModified("newparent")
				|| (!asset.isNull("newparent") && !asset.getString("newparent").equals(asset.getString("parent")));
			boolean site = asset.isModified("newsite") && !asset.isNull("newsite");
			boolean location = asset.isModified("newlocation");
			if (!parent && !site && !location)
				continue;
			MboRemote trans = asset.getMboSet("ASSETTRANSID").add();
			trans.setValue("assetid", asset.getLong("assetid"), flags);
			trans.setValue("assetnum", asset.getString("assetnum"), flags);
			trans.setValue("fromparent", asset.getString("parent"), flags);
			trans.setValue("toparent", parent ? asset.getString("newparent") : asset.getString("parent"), flags);
			trans.setValue("transdate", MXServer.getMXServer().getDate(), flags);
			trans.setValue("datemoved", MXServer.getMXServer().getDate(), flags);
			if (parent)
				asset.setValue("parent", asset.getString("newparent"), flags);
			if (site)
				asset.setValue("siteid", asset.getString("newsite"), flags);
			if (location)
				asset.setValue("location", asset.getString("newlocation"), flags);
		}
		save();
	}
}
