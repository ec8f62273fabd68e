/*
 * Stand-in for the host framework's class PM: a preventive-maintenance record (object PM), a
 * stateful Mbo whose status list is PMSTATUS; a new one is INACTIVE. An active PM generates a
 * work order from its own fields, and notes the completion date when one of its work orders
 * completes.
 */
package psdi.app.pm;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.StatefulMbo;
import psdi.mbo.StatusHandler;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class PM extends StatefulMbo implements PMRemote
{
	public PM(MboSet ms) throws MXException, RemoteException
	{
		super(ms);
	}

	/** A new PM is inactive (the external INACTIVE value). */
	public void add() throws MXException, RemoteException
	{
		super.add();
		setValue("status", getTranslator().toExternalDefaultValue("PMSTATUS", "INACTIVE", this), NOACCESSCHECK | NOVALIDATION_AND_NOACTION);
	}

	public String getStatusListName()
	{
		return "PMSTATUS";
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

	/** Only an active PM generates work. */
	public void canGenerateWork() throws MXException, RemoteException
	{
		if (!"ACTIVE".equals(getInternalStatus()))
			throw new MXApplicationException("pm", "pmNotActive", new Object[] {getString("pmnum")});
	}

	/**
	 * Adds and saves a work order carrying this PM's site, asset, location, job plan, work type
	 * and work-order status, reported now and due leadTime days from now; the PM records it as
	 * its last start.
	 */
	public void generateWork(boolean useFreqCrit, int leadTime) throws MXException, RemoteException
	{
		// useFreqCrit is never read here, while the host framework uses it to decide whether the
		// frequency criteria apply.
		canGenerateWork();
		long flags = NOACCESSCHECK | NOVALIDATION | NOACTION;
		Date now = MXServer.getMXServer().getDate();
		MboSetRemote woSet = getMboSet("$PMGENWORK", "WORKORDER", "1=2");
		MboRemote wo = woSet.add();
		String[] attrs = {"siteid", "orgid", "pmnum", "assetnum", "location", "jpnum", "worktype", "description"};
		for (String attr : attrs)
			if (!isNull(attr))
				wo.setValue(attr, getString(attr), flags);
		if (!isNull("wostatus"))
			wo.setValue("status", getString("wostatus"), flags);
		else
			wo.setValue("status", getTranslator().toExternalDefaultValue("WOSTATUS", "WAPPR", wo), flags);
		wo.setValue("reportdate", now, flags);
		wo.setValue("targstartdate", new Date(now.getTime() + leadTime * 86400000L), flags);
		woSet.save();
		setValue("laststartdate", now, flags);
	}

	/** Records the completed work order's finish (or now) as this PM's last completion. */
	public void updateUponCompletion(MboRemote completedWO) throws MXException, RemoteException
	{
		Date done = completedWO.isNull("actfinish") ? MXServer.getMXServer().getDate() : completedWO.getDate("actfinish");
		setValue("lastcompdate", done, NOACCESSCHECK | NOVALIDATION | NOACTION);
	}
}
