package psdi.plusa.app.plusanewas;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.util.MXException;

public class PlusANewAssetMeterSet extends MboSet implements PlusANewAssetMeterSetRemote
{
	/**
	 * Creates a new PlusANewAssetMeterSet object
	 */
	public PlusANewAssetMeterSet(MboServerInterface ms) throws RemoteException
	{
		super(ms);
	}

	/** Override this method to return a Mbo
	 * @param ms
	 */
	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
	{
		return new PlusANewAssetMeter(ms);
	}

	/**
	 * Creates the asset meters for the meters marked to be copied
	 * to the end item, unless the asset already has them.
	 * @throws RemoteException
	 * @throws MXException
	 */
	public void createAssetMeters(MboRemote assetMbo) throws MXException, RemoteException
	{
		// Narrows this set to meters flagged to be copied to the end item; this replaces any
		// earlier where clause on the set.
		SqlFormat sqFmt = new SqlFormat("copytoenditem = :1"); 
		sqFmt.setBoolean(1, true);
		setWhere(sqFmt.format());
		if(count() > 0)
		{
			// count() is re-evaluated each pass, so rows are read by index from the filtered set.
			for(int i = 0; i < count(); i++)
			{
				MboRemote newMeter = getMbo(i);
				// Looks up the asset meter by assetnum, siteid and metername, all taken from the
				// new-asset meter rather than from assetMbo.
				sqFmt = new SqlFormat("assetnum = :1 and siteid = :2 and metername = :3");
				sqFmt.setObject(1, "ASSETMETER", "assetnum", newMeter.getString("assetnum"));
				sqFmt.setObject(2, "ASSETMETER", "siteid",  newMeter.getString("siteid"));
				sqFmt.setObject(3, "ASSETMETER", "metername",  newMeter.getString("metername"));
				MboSetRemote meters = assetMbo.getMboSet("$ASSETMETER", "ASSETMETER", sqFmt.format());
				// Skipping existing meters keeps a second call from adding a duplicate meter to
				// the asset.
				if(meters.isEmpty()) // only add if the meter is not already present
				{
					MboRemote meter = meters.add();
					meter.setValue("assetnum", newMeter.getString("assetnum"));
					meter.setValue("metername", newMeter.getString("metername"));
					meter.setValue("siteid", newMeter.getString("siteid"));
					meter.setValue("orgid", newMeter.getString("orgid"));
					// Anchor date and count are copied into the plusa-prefixed fields of the asset
					// meter.
					meter.setValue("plusaanchordate", newMeter.getDate("anchordate"));
					meter.setValue("plusaanchorcount", newMeter.getDouble("anchorcount"));
					((MboSet)meters).saveMbos();
				}
			}
		}
	}

}
