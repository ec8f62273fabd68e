/*
 * Stand-in for the host framework's class Asset: an asset record (object ASSET), a stateful Mbo
 * whose status list is LOCASSETSTATUS. Beyond the core Mbo it changes its status by internal
 * value and generates work for its active PMs whose meters have reached their next reading.
 */
package psdi.app.asset;

import java.rmi.RemoteException;

import psdi.app.pm.PMRemote;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.StatefulMbo;
import psdi.mbo.StatusHandler;
import psdi.util.MXException;

public class Asset extends StatefulMbo implements AssetRemote
{
	public Asset(MboSet ms) throws MXException, RemoteException
	{
		super(ms);
	}

	public String getStatusListName()
	{
		return "LOCASSETSTATUS";
	}

	protected StatusHandler getStatusHandler()
	{
		return new StatusHandler(this);
	}

	/** No status history is kept here. */
	protected MboSetRemote getStatusHistory() throws MXException, RemoteException
	{
		return null;
	}

	/** True when the asset is not already in the given internal status. */
	public boolean canChangeMaxStatus(String maxStatus) throws MXException, RemoteException
	{
		return !maxStatus.equalsIgnoreCase(getInternalStatus());
	}

	/**
	 * For each active PM of the asset, generates work when a PM meter's next reading has been
	 * reached by the last reading of the asset's meter of that name.
	 */
	public void autoWogen() throws MXException, RemoteException
	{
		MboSetRemote pms = getMboSet("$AUTOWOGEN_PM", "PM", "assetnum = :assetnum and siteid = :siteid");
		for (MboRemote pm = pms.moveFirst(); pm != null; pm = pms.moveNext())
		{
			if (!"ACTIVE".equals(((PMRemote)pm).getInternalStatus()))
				continue;
			MboSetRemote pmMeters = pm.getMboSet("PMMETER");
			for (MboRemote pmMeter = pmMeters.moveFirst(); pmMeter != null; pmMeter = pmMeters.moveNext())
			{
				MboSetRemote meters = getMboSet("ASSETMETER");
				boolean due = false;
				for (MboRemote meter = meters.moveFirst(); meter != null; meter = meters.moveNext())
					if (meter.getString("metername").equals(pmMeter.getString("metername"))
						&& !meter.isNull("lastreading") && !pmMeter.isNull("readingatnextwo")
						&& meter.getDouble("lastreading") >= pmMeter.getDouble("readingatnextwo"))
						due = true;
				if (due)
				{
					((PMRemote)pm).generateWork(false, 0);
					break;
				}
			}
		}
	}
}
