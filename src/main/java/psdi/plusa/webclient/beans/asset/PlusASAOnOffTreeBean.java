/*
 * Drives updates to the application's asset from the node selected in an on/off tree: category,
 * registration and serial numbers, configuration mapping, conversion from revision to
 * configuration, and install/remove dialogs. Most handlers start from getMbo, which falls back to
 * the inherited tree selection. getAsset and saveChanges read the node's ASSET relation and swap
 * in the application's own asset when the unique IDs match, so changes land on the record the
 * screen shows. The mapping and conversion handlers run as long operations: the actual work is in
 * runLongOp, and haslongOpCompleted reloads the configuration table and refreshes the screen.
 */
package psdi.plusa.webclient.beans.asset;

import java.rmi.RemoteException;

import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.plusa.app.asset.PlusAAssetRemote;
import psdi.plusa.app.plusasa.PlusASAOnOffRemote;
import psdi.plusa.util.PlusABDIInterpreter;
import psdi.plusa.util.PlusABDIServer;
import psdi.plusa.webclient.beans.common.PlusATreeControlBean;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;

/**
 * PlusA - On Off replacement functionality
 */
public class PlusASAOnOffTreeBean extends PlusATreeControlBean
{

	public PlusASAOnOffTreeBean()
	{
	}

	/**
	 * When the application's record is an asset that has not marked its tree loaded, the selected
	 * node is dropped and the bean reset, then the flag is set so this happens once per load.
	 * Without a selected node the inherited lookup is used.
	 */
	public synchronized psdi.mbo.MboRemote getMbo() throws MXException, RemoteException
	{
		MboRemote mbo = app.getAppBean().getMbo();
		if (mbo != null && mbo.isBasedOn("ASSET") && !((PlusAAssetRemote) mbo).isTreeLoaded())
		{
			currentMbo = null;
			reset();
			((PlusAAssetRemote) mbo).setTreeLoaded();
		}
		if (currentMbo == null)
			return super.getMbo();
		else
			return currentMbo;
	}

	/**
	 * Update the category when the tree is selected
	 */
	public int updateAssetCat() throws MXException, RemoteException
	{
		MboRemote mbo = getMbo();
		if (mbo != null)
		{
			// The asset is resolved through the node's ASSET relation, preferring the
			// application's own asset, and its set is saved right after the update.
			MboRemote asset = this.getAsset();
			if (asset != null)
			{
				((PlusAAssetRemote) asset).updateAssetCat(mbo.getMboSet("PLUSASAASSETCAT"));
				asset.getThisMboSet().save();
			}
		}

		return 1;
	}

	/**
	 * Update the registration tab when the tree is selected
	 */
	public int updateAssetRegistration() throws MXException, RemoteException
	{
		// The node's registration set is saved first, so the asset's registration update works on
		// stored rows.
		MboRemote mbo = saveChanges("PLUSASAEIREG");
		if (mbo != null)
		{
			((PlusAAssetRemote) mbo).updateRegistration();
			mbo.getThisMboSet().save();
		}
		return 1;
	}

	/**
	 * Update the serial numbers when the tree is selected
	 */
	public int updateAssetSerial() throws MXException, RemoteException
	{
		MboRemote mbo = getMbo();
		if (mbo != null)
		{
			MboRemote asset = this.getAsset();
			if (asset != null)
			{
				((PlusAAssetRemote) asset).updateAssetSerial(mbo.getMboSet("PLUSASAASSETSN"));
				asset.getThisMboSet().save();
			}
		}

		return 1;
	}

	/**
	 * Save any changes before update tab
	 */
	private MboRemote saveChanges(String changedSet) throws MXException, RemoteException
	{
		MboRemote mbo = getMbo();
		if (mbo != null)
		{
			mbo.getMboSet(changedSet).save();
			// Only the first row of the ASSET relation is used. A matching unique ID means the
			// application's asset object is returned instead of a separate copy.
			MboRemote asset = mbo.getMboSet("ASSET").getMbo(0);
			if (asset != null)
			{
				MboRemote tableAsset = app.getAppBean().getMbo();
				if (tableAsset.getUniqueIDValue() == asset.getUniqueIDValue())
					asset = tableAsset;
				return asset;
			}
		}
		return null;
	}

	/**
	 * Same lookup as saveChanges, without saving any child set first.
	 */
	private MboRemote getAsset() throws RemoteException, MXException
	{
		MboRemote mbo = getMbo();
		if (mbo != null)
		{
			MboRemote asset = mbo.getMboSet("ASSET").getMbo(0);
			if (asset != null)
			{
				MboRemote tableAsset = app.getAppBean().getMbo();
				if (tableAsset.getUniqueIDValue() == asset.getUniqueIDValue())
					asset = tableAsset;
				return asset;
			}
		}
		return null;
	}

	/**
	 * Check the configurations and update the inventory mapping
	 */
	public int updateMap() throws RemoteException, MXException
	{
		MboRemote sa = this.getMbo();
		if (sa != null)
		{
			// checkConfigurations returns true only when the node has no status row. In that case
			// the full server check runs and the mapping update is skipped.
			if (!this.checkConfigurations(sa))
				this.updateMapLongOp();
		}
		return 1;
	}

	/**
	 * Update inventory mapping
	 */
	public int updateMapLongOp() throws MXException, RemoteException
	{
		MboRemote sa = this.getMbo();
		DataBean bean = app.getDataBean("plusabdist_asset_configuration");
		// The mapping work runs only when runLongOp returns true. The configuration row's current
		// flag selects mode 'U' for the current configuration and 'C' otherwise.
		if (sessionContext.runLongOp(this, "updateMapLongOp"))
		{
			MboRemote conf = bean.getMbo();
			if (conf != null)
			{
				if (conf.getBoolean("currentconfig"))
				{
					new PlusABDIInterpreter(sa, conf.getLong("modelid"), conf.getLong("configid"),
							'U');
				}
				else
				{
					new PlusABDIInterpreter(sa, conf.getLong("modelid"), conf.getLong("configid"),
							'C');
				}
			}
		}

		// After the long operation finishes, the configuration table is reloaded and the
		// application is told its data changed, so the screen shows the new mapping.
		if (sessionContext.haslongOpCompleted())
		{
			bean.reloadTable();
			app.getAppBean().fireDataChangedEvent();
			sessionContext.queueRefreshEvent();
		}

		return 1;
	}

	/**
	 * Convert from revision to configuration
	 */
	public int convertToConfig() throws RemoteException, MXException
	{
		MboRemote sa = this.getMbo();
		if (sa != null)
		{
			if (!this.checkConfigurations(sa))
				this.convertToConfigLongOp();
		}
		return 1;
	}

	/**
	 * Convert from revision to configuration
	 */
	public int convertToConfigLongOp() throws MXException, RemoteException
	{
		MboRemote sa = this.getMbo();
		DataBean bean = app.getDataBean("plusabdist_asset_configuration");
		if (sessionContext.runLongOp(this, "convertToConfigLongOp"))
		{
			MboRemote conf = bean.getMbo();
			if (conf != null)
			{
				// Only a configuration that is not current is converted. The node's asofdate is
				// stamped with the server date.
				if (!conf.getBoolean("currentconfig"))
				{
					new PlusABDIInterpreter(sa, conf.getLong("modelid"), conf.getLong("configid"),
							'V');
					sa.setValue("asofdate", MXServer.getMXServer().getDate());
				}
			}
		}

		if (sessionContext.haslongOpCompleted())
		{
			bean.reloadTable();
			app.getAppBean().fireDataChangedEvent();
			sessionContext.queueRefreshEvent();
		}
		return 1;
	}

	private boolean checkConfigurations(MboRemote sa) throws RemoteException, MXException
	{
		boolean run = false;

		// An empty status relation leads to a full configuration check. Otherwise only missing
		// configurations are checked.
		if (sa.getMboSet("PLUSAANBDISTATUS").getMbo(0) == null)
		{
			run = true;
			PlusABDIServer.checkConfigurations(sa);
		}
		else
		{
			PlusABDIServer.checkMissingConfigurations(sa);
		}
		return run;
	}
	
	/**
	 * Install or remove from the parent work order
	 */
	public int installRemoveNonSerialized() throws RemoteException, MXException
	{
		MboRemote sa = this.getMbo();
		// A nonserialized node without an assetid is rejected, and the error names the assetnum
		// field by its display title.
		if (sa.getBoolean("nonserialized") && sa.isNull("assetid"))
		{
			String attrTitle = sa.getMboValueInfoStatic("assetnum").getTitle();
			throw new MXApplicationException("assetcatalog", "canNotAddforNullRequiredFld", new Object[] { attrTitle });
		}
		
		PlusAAssetRemote amo = (PlusAAssetRemote)app.getAppBean().getMbo();
		// The transaction is created on the application's asset, not on the tree node.
		amo.createTran();
		
		return 1;
	}

	/**
	 * Populate counts for children
	 */
	public int editOffsets() throws RemoteException, MXException
	{
		PlusASAOnOffRemote sa = (PlusASAOnOffRemote) this.getMbo();
		// Offsets for counts are updated on the node before the application's asset creates its
		// transaction.
		sa.updateOffsetsForCounts();
		PlusAAssetRemote amo = (PlusAAssetRemote)app.getAppBean().getMbo();
		amo.createTran();
		return 1;
	}
	
	/**
	 * Install the BTO on to a rotating asset
	 */
	public int plusainsre_dialog() throws MXException, RemoteException
	{
		// Each dialog passes the data source ID of its own tree. The removal dialog's ID also
		// triggers the install-asset prefill in installRemoveWOAsset.
		return this.installRemoveWOAsset("plusainsre_grid1_tree1_datasrc");

	}
	
	/**
	 * Remove the BTO from the rotating asset
	 */
	public int plusainsre1_dialog() throws MXException, RemoteException
	{
		return this.installRemoveWOAsset("plusainsre1_grid1_tree1_datasrc");		
	}
	
	private int installRemoveWOAsset(String treeID) throws MXException, RemoteException
	{
		DataBean bean = app.getDataBean(treeID);
		MboRemote sa = bean.getMbo();
		if (sa == null)
		{
			throw new MXApplicationException("plusaasset", "nullSAOnOff");
		}
		
		// Checks run in this order: no node selected, no parent asset, then nonserialized, each
		// raising its own message.
		if (sa.isNull("parentassetid"))
		{
			throw new MXApplicationException("plusaasset", "nullParentAsset");
		}

		if (sa.getBoolean("nonserialized"))
		{
			throw new MXApplicationException("plusaasset", "nonSerializedBuildPosition");
		}

		if (treeID.equals("plusainsre1_grid1_tree1_datasrc"))
		{
			// For removal, installasset is copied from the owner's rotassetnum without an access
			// check and then locked read-only.
			sa.setValue("installasset", sa.getOwner().getString("rotassetnum"), MboConstants.NOACCESSCHECK);
			sa.setFieldFlag("installasset", MboConstants.READONLY, true);
		}
		// Returns 2 where the other handlers return 1.
		return 2;
	}
}
