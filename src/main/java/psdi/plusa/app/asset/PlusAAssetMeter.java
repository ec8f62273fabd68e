/*
 * Extends the asset meter with life tracking for meters whose owner is an on/off record
 * (PLUSASAONOFF). Under such an owner, init fills the system and actual counts from
 * RapCall.calcLife at the on or off time. recalculateCurrent then derives the current count and
 * the count since the anchor. add fills the asset, site, organization and default-meter fields
 * from the owner's asset. init holds one database connection in m_dbConn, so the two life
 * calculations it triggers share it; a later recalculateCurrent, such as from the anchor-count
 * field action, borrows and frees its own.
 */
package psdi.plusa.app.asset;

import java.rmi.RemoteException;
import java.sql.Connection;

import psdi.app.asset.AssetMeter;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.plusa.app.plusasa.PlusASAOnOffRemote;
import psdi.plusa.orapiranha.RapCall;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class PlusAAssetMeter extends AssetMeter
	implements PlusAAssetMeterRemote
{
	/**
	 * Non-null only while init runs; the finally block frees it and sets it back to null, so
	 * recalculateCurrent can tell from null whether it must fetch and free a connection itself.
	 */
	private Connection m_dbConn;

	public PlusAAssetMeter(psdi.mbo.MboSet ms)
		throws MXException, RemoteException
	{
		super(ms);
	}

	public void init()
    	throws MXException
	{
		super.init();
		try
		{
			// A null estimated flag is stored as false, so later boolean reads find a value.
			if(isNull("plusaisestimated"))
				setValue("plusaisestimated", false, 11L);
			MboRemote owner = this.getOwner();
			if(owner != null && owner.isBasedOn("PLUSASAONOFF") )
			{
				// Held while init runs, for the RapCall life calculations in initCounts and
				// recalculateCurrent; only set under an on/off owner.
				m_dbConn = this.getMboServer().getDBConnection(this.getUserInfo().getConnectionKey());
				setFieldFlag("plusaanchordate", REQUIRED, true);
				setFieldFlag("plusaanchorcount", REQUIRED, true);
				setValue("assetid", owner.getLong("assetid"), 11L);
				// Runs after m_dbConn is set, because initCounts passes that connection to
				// RapCall.
				initCounts(owner);
				if(!((PlusASAOnOffRemote)owner).lifeOffsetsEnabled())
					setFieldFlag("plusaactualcount", READONLY, true);
			}
			// Called for every owner; recalculateCurrent itself changes nothing unless the owner
			// is an on/off record.
			recalculateCurrent();
		}
		catch (RemoteException e)
		{
			// A remote failure is only printed, and the finally block still releases any
			// connection taken.
			e.printStackTrace();
		}
		finally
		{
			// Only init under an on/off owner takes a connection, so only that case frees one
			// here.
			if(m_dbConn != null)
			{
				try
				{
					this.getMboServer().freeDBConnection(this.getUserInfo().getConnectionKey());
				}
				catch (RemoteException e)
				{
					e.printStackTrace();
				}
				m_dbConn = null;
			}
		}
	}

	/**
	 * Picks the owner's time field from the relation that loaded this set. INSTALLTOPASSETMETER
	 * reads the on time and looks for an offset with ison yes. REMOVETOPASSETMETER reads the off
	 * time with ison no. Any other relation reads transactiondate and copies the system count
	 * straight to the actual count.
	 */
	private void initCounts(MboRemote owner)
		throws RemoteException, MXException
	{
		String relationName = this.getThisMboSet().getRelationName();
		String countTimeAttr = "transactiondate";
		String isOnWhere = null;

		if(relationName.equalsIgnoreCase("INSTALLTOPASSETMETER"))
		{
			countTimeAttr = "ontime";
			isOnWhere = ":yes";
		}
		else
		if(relationName.equalsIgnoreCase("REMOVETOPASSETMETER"))
		{
			countTimeAttr = "offtime";
			isOnWhere = ":no";
		}
		try
		{
			// Life is taken for the owner's top asset at the chosen time, whereas
			// recalculateCurrent uses the owner's assetid and as-of date.
			double count = RapCall.calcLife(m_dbConn, owner.getLong("topassetid"), this.getString("metername"), owner.getDate(countTimeAttr), this.getString("siteid"));
			setValue("plusasystemcount", count, NOACCESSCHECK);
			if(isOnWhere == null)
			{
				setValue("plusaactualcount", count, NOACCESSCHECK);
			}
			else
			{
				// Matches onoffid to the owner's plusasaonoffid, meterid to this meter's
				// METER.meterid (bound as :1) and ison to the side picked above.
				SqlFormat sqf = new SqlFormat(owner,"onoffid = :plusasaonoffid and meterid = :1 and ison = "+isOnWhere);
				sqf.setLong(1,this.getLong("METER.meterid"));
				MboRemote  lfCntOffset = owner.getMboSet("$INITCOUNT_PLUSALFCNTOFFSET", "PLUSALFCNTOFFSET", sqf.format()).getMbo(0);
				// With no stored offset the actual count falls back to the system count.
				if(lfCntOffset == null)
					setValue("plusaactualcount", count, NOACCESSCHECK);
				else
					setValue("plusaactualcount", lfCntOffset.getDouble("count"), NOACCESSCHECK);
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}


	/**
	 * Under an on/off owner the first entry is assetid instead of assetnum; otherwise the names
	 * are assetnum, meterreading and assetid.
	 */
	protected Object[] getDeploymentInfo()
		throws MXException, RemoteException
	{
		Object deploymentInfo[]={"assetnum", "meterreading", "assetid"};
		MboRemote owner = this.getOwner();
		if(owner != null && owner.isBasedOn("PLUSASAONOFF"))
			deploymentInfo =new String[]{"assetid", "meterreading", "assetid"};
		return deploymentInfo;
	}

	public void add()
		throws MXException, RemoteException
	{
		super.add();
		MboRemote owner = this.getOwner();
		if(owner != null && owner.isBasedOn("PLUSASAONOFF"))
		{
			// An on/off record with no assetid has no position to attach the meter to, so the add
			// is refused.
			if(owner.isNull("assetid") )
				throw new MXApplicationException("plusaasset", "emptyPosition");
			long flags = 11L;
			setValue("assetid", owner.getLong("assetid"), flags);

			// Uses only an asset row not flagged as moved; when none exists, assetnum, siteid and
			// orgid are left as they are, and the translator defaults below get a null asset.
			MboRemote asset = owner.getMboSet("$PLUSAASSET", "ASSET", "assetid = :assetid and moved = :no" ).getMbo(0);
			if(asset != null)
			{
				setValue("assetnum", asset.getString("assetnum"), flags);
		        setValue("siteid", asset.getString("siteid"), flags);
				setValue("orgid", asset.getString("orgid"), flags);
			}
			setValue("active", true, flags);
			setValue("avgcalcmethod", getTranslator().toExternalDefaultValue("AVERAGEMETHOD", "ALL", asset) , flags);
			setValue("average", 0.0D, flags);
			setValue("rolldownsource", getTranslator().toExternalDefaultValue("ROLLDOWNSOURCE", "NONE", asset), flags);

			// Default only if no other meter in the set is already the default
			boolean isDefault = true; 
			MboSetRemote thisSet = this.getThisMboSet();
			// Scans from index 0 until getMbo returns null, skipping this record by unique ID.
			// Example: if the second of three meters already has plusaisdefault set, the new meter
			// gets false; if no other meter has it set, it gets true.
			for(int i = 0; ; i++)
			{
				MboRemote assetMeter = thisSet.getMbo(i);
				if(assetMeter == null)
					break;
				if(assetMeter.getUniqueIDValue() != getUniqueIDValue() && assetMeter.getBoolean("plusaisdefault"))
				{
					isDefault = false;
					break;
				}
			}
			setValue("plusaisdefault", isDefault, flags);
		}
		else return;
	}

	/**
	 * Limits the setCreateTran call to the first modify on this object; later modifications skip
	 * it.
	 */
	private boolean modified = false;
	public void modify()
		throws MXException, RemoteException
	{
		super.modify();
		if(!modified)
		{
            MboRemote owner = this.getOwner();
		    if(owner != null && owner.isBasedOn("PLUSASAONOFF"))
			{
                // Goes two levels up, from meter to on/off record to asset, and flags the asset
                // only when that grandparent is an asset record.
                owner = owner.getOwner();
					if(owner != null && owner.isBasedOn("ASSET"))
						((PlusAAssetRemote)owner).setCreateTran();
			}
		}
		modified = true;
	}

	public void canDelete()
		throws MXException, RemoteException
	{
		super.canDelete();
		MboRemote owner = this.getOwner();
		if(owner != null && owner.isBasedOn("PLUSASAONOFF"))
		{
			// Under an on/off record, a meter that has any entry in its METERREADING set cannot be
			// deleted.
			if(getMboSet("METERREADING").getMbo(0) != null)
				throw new MXApplicationException("plusaasset", "anchorDelete");
		}
	}

	/**
	 * Under an on/off owner, sets plusacurrent to the life at the owner's as-of date and
	 * plusasince to that value minus the anchor count. A record still to be added, or a failed
	 * calculation, keeps the anchor count as current, so since becomes 0. Example: anchor 1200 and
	 * a calculated life of 1350 give current 1350 and since 150.
	 */
	public void recalculateCurrent()
		throws RemoteException, MXException
	{
		MboRemote owner = this.getOwner();
		if(owner != null && owner.isBasedOn("PLUSASAONOFF"))
		{
		double count = getDouble("plusaanchorcount");
		if(!toBeAdded())
			try
			{
				// Reuses init's connection while it is held; otherwise takes one here, and the
				// finally block frees only a connection taken here, leaving init's for init to
				// free.
				Connection conn = (m_dbConn != null) ? m_dbConn : this.getMboServer().getDBConnection(this.getUserInfo().getConnectionKey());
				try
				{
					count = RapCall.calcLife(conn, owner.getLong("assetid"), this.getString("metername"), owner.getDate("asofdate"), this.getString("siteid"));
				}
				finally
				{
					if(conn != m_dbConn)
						this.getMboServer().freeDBConnection(this.getUserInfo().getConnectionKey());
				}
			}
			catch (Exception e)
			{
				// The failure is printed, and the anchor count stands as the current count.
				e.printStackTrace();
			}
		setValue("plusacurrent", count, NOACCESSCHECK);
		setValue("plusasince", count - getDouble("plusaanchorcount"), NOACCESSCHECK);
		}
	}
}
