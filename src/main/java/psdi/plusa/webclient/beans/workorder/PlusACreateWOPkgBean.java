/*
 * Dialog logic that creates a new work package header and attaches the selected work orders to it.
 * initialize rejects a work order that already has a package or that has no asset, adds an empty
 * header record and prefills the dialog. When createwopkg is checked, execute names and approves
 * the header, saves it, then links the selected plusawopkg_table rows and saves them.
 */
package psdi.plusa.webclient.beans.workorder;

import java.rmi.RemoteException;

import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.StatefulMboRemote;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.Utility;

public class PlusACreateWOPkgBean extends DataBean
{
	/**
	 * Header record that initialize adds and execute completes and saves.
	 */
	protected MboRemote topWO = null;

	protected void initialize() throws MXException, RemoteException
	{
		super.initialize();

		MboRemote origWO = app.getAppBean().getMbo();
		// Validate original record does not belong to a predefined WO Package.
		if (origWO != null && !origWO.isNull("plusareferenceid") && origWO.getString("plusareference").equals("WRKPKG"))
		{
			throw new MXApplicationException("plusawo", "woAlreadyHasPkg");
		}

		if (origWO != null && !origWO.isNull("assetnum"))
		{
			// The "1=2" clause matches no rows, so add() starts a fresh header in an empty set;
			// its starting wonum becomes the default package number.
			topWO = this.getMbo().getMboSet("$topWO", "WORKORDER", "1=2").add();
			MboRemote woPkg = getMbo();
			woPkg.setValue("wonum", origWO.getString("wonum"));
			woPkg.setValue("siteid", origWO.getString("siteid"));
			woPkg.setValue("assetnum", origWO.getString("assetnum"));
			woPkg.setValue("wopkgnum", topWO.getString("wonum"));
		}
		else
		{
			throw new MXApplicationException("plusawo", "noAssetForWOPkg");
		}
	}

	public int doRefresh() throws MXException, RemoteException
	{
		DataBean lfEventsTable = app.getDataBean("plusawopkg_table");
		lfEventsTable.reloadTable();

		sessionContext.queueRefreshEvent();
		return 1;
	}

	public synchronized int execute() throws MXException, RemoteException
	{
		// With the checkbox clear, nothing is created and 1 is returned.
		if (this.getMbo().getBoolean("createwopkg"))
		{
			if (app.getDataBean("plusawopkg_table").getMboSet().isEmpty())
			{
				throw new MXApplicationException("plusawo", "noLFEventForWOPkg");
			}

			if (topWO != null)
			{
				MboRemote origWO = app.getAppBean().getMbo();
				DataBean lfEventsTable = app.getDataBean("plusawopkg_table");
				MboSetRemote lfEvents = lfEventsTable.getMboSet();

				// Wonum comes from the dialog record.
				topWO.setValue("wonum", this.getMbo().getString("wopkgnum"));
				// plusareferenceid is set to the header's own wonum, and the linked work orders
				// get the same value.
				topWO.setValue("description", this.getMbo().getString("wopkgdesc"));
				topWO.setValue("plusareference", "WRKPKG");
				topWO.setValue("plusareferenceid", topWO.getString("wonum"));
				((StatefulMboRemote) topWO).changeMaxStatus("APPR", MXServer.getMXServer().getDate(), null, MboConstants.NOACCESSCHECK);

				// This check runs after the header is filled but before it is saved, so an empty
				// selection throws without storing a header.
				if (lfEvents.getSelection().size() <= 0)
				{
					throw new MXApplicationException("plusawo", "emptySelWOPkg");
				}
				// Saved before the loop, so the header is stored before any work order's parent
				// and reference point at its wonum.
				topWO.getThisMboSet().save();

				int count = 0;
				// Set parent to each selected record.
				MboRemote lfEvent = lfEvents.moveFirst();
				boolean addOrigWO = false;
				while (lfEvent != null)
				{
					if (lfEvent.isSelected())
					{
						count++;
						MboRemote wo = null;
						if (!lfEvent.getString("workorderid").equals(origWO.getString("workorderid")))
						{
							MboSetRemote woSet = lfEvent.getMboSet("$workorder" + count, "WORKORDER", "workorderid = :workorderid");
							if (!woSet.isEmpty())
							{
								wo = woSet.getMbo(0);
							}
							if (wo == null)
							{
								lfEvent = lfEvents.moveNext();
								// Required because continue skips the moveNext at the end of the
								// loop.
								continue;
							}
							if (wo.isNull("parent"))
							{
								wo.setValue("parent", topWO.getString("wonum"));
							}
							wo.setValue("plusareference", "WRKPKG");
							wo.setValue("plusareferenceid", topWO.getString("wonum"));
							String appr = MXServer.getMXServer().getMaximoDD().getTranslator().toExternalDefaultValue("WOSTATUS", "APPR", wo);
							wo.setValue("status", appr, 11L);
						}
						else
						{
							// The current work order is changed after the loop, on the record that
							// the final application bean save stores.
							addOrigWO = true;
						}

					}
					lfEvent = lfEvents.moveNext();
				}

				// Add original record to WP.
				if (addOrigWO)
				{
					if (origWO.isNull("parent"))
					{
						origWO.setValue("parent", topWO.getString("wonum"));
					}
					origWO.setValue("plusareference", "WRKPKG");
					origWO.setValue("plusareferenceid", topWO.getString("wonum"));
					String appr = MXServer.getMXServer().getMaximoDD().getTranslator().toExternalDefaultValue("WOSTATUS", "APPR", origWO);
					origWO.setValue("status", appr, 11L);
				}

				// Execute save.
				lfEvents.save();
				app.getAppBean().save();

			}
			Utility.showMessageBox(sessionContext.getCurrentEvent(), "plusawo", "woPkgCreated", null);
		}

		return 1;
	}
}
