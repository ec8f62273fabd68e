/*
 * Dialog logic that adds work orders to an existing work package. initialize finds the package
 * header of the application bean's work order and prefills the dialog record. doRefresh reloads
 * the plusaaddwopkg_table bean. execute points each selected table row's work order at the header
 * and sets it to APPR, then saves the table set and the application bean; it reads topWO, which
 * initialize fills.
 */
package psdi.plusa.webclient.beans.workorder;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.Utility;

/**
 * The Class PlusAAddWOPkgBean.
 */
public class PlusAAddWOPkgBean extends DataBean
{
	/** The top wo. */
	protected MboRemote topWO = null;

	/**
	 * Instantiates a new plus a add wo pkg bean.
	 */
	public PlusAAddWOPkgBean()
	{

	}

	/**
	 * Initialize the bean.
	 *
	 * @throws MXException
	 *             Message exception
	 * @throws RemoteException
	 *             Remote exception
	 */
	@Override
	protected void initialize() throws MXException, RemoteException
	{
		super.initialize();

		MboRemote origWO = app.getAppBean().getMbo();

		if (origWO != null && !origWO.isNull("assetnum"))
		{
			// The header is the work order at the same site whose wonum equals this record's
			// plusareferenceid; with no match the dialog refuses to open.
			MboSetRemote woset = origWO.getMboSet("$topWO", "WORKORDER", "wonum = :plusareferenceid and siteid = :siteid");
			topWO = woset.getMbo(0);
			if (topWO == null)
			{
				throw new MXApplicationException("plusawo", "noTopWOPkg");
			}

			// Prefills the dialog with the current work order and the header's number and
			// description.
			MboRemote woPkg = getMbo();
			woPkg.setValue("wonum", origWO.getString("wonum"));
			woPkg.setValue("siteid", origWO.getString("siteid"));
			woPkg.setValue("assetnum", origWO.getString("assetnum"));
			woPkg.setValue("wopkgnum", topWO.getString("wonum"));
			woPkg.setValue("wopkgdesc", topWO.getString("description"));
		}
		else
		{
			throw new MXApplicationException("plusawo", "noAssetForWOPkg");
		}
	}

	/**
	 * Do refresh.
	 *
	 * @return the int
	 * @throws MXException
	 *             Message exception
	 * @throws RemoteException
	 *             Remote exception
	 */
	public int doRefresh() throws MXException, RemoteException
	{
		DataBean lfEventsTable = app.getDataBean("plusaaddwopkg_table");
		lfEventsTable.reloadTable();

		sessionContext.queueRefreshEvent();
		return 1;
	}

	/**
	 * Execute.
	 *
	 * @return the int
	 * @throws MXException
	 *             Message exception
	 * @throws RemoteException
	 *             Remote exception
	 */
	public synchronized int execute() throws MXException, RemoteException
	{
		if (app.getDataBean("plusaaddwopkg_table").getMboSet().isEmpty())
		{
			throw new MXApplicationException("plusawo", "noLFEventForWOPkg");
		}

		if (topWO != null)
		{
			MboRemote origWO = app.getAppBean().getMbo();
			DataBean lfEventsTable = app.getDataBean("plusaaddwopkg_table");
			MboSetRemote lfEvents = lfEventsTable.getMboSet();

			// At least one row must be checked; an empty table was already rejected above.
			if (lfEvents.getSelection().size() <= 0)
			{
				throw new MXApplicationException("plusawo", "emptySelWOPkg");
			}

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
						// count is the 1-based position among selected rows, so each lookup gets
						// its own relationship name, for example "$workorder2" for the second
						// selected row.
						MboSetRemote woSet = lfEvent.getMboSet("$workorder" + count, "WORKORDER", "workorderid = :workorderid");
						if (!woSet.isEmpty())
						{
							wo = woSet.getMbo(0);
						}
						if (wo == null)
						{
							// Advancing here is required because continue skips the moveNext at
							// the end of the loop; without it the same row would be read again and
							// again.
							lfEvent = lfEvents.moveNext();
							continue;
						}
						// An existing parent is kept; only work orders without a parent go under
						// the header.
						if (wo.isNull("parent"))
						{
							wo.setValue("parent", topWO.getString("wonum"));
						}
						wo.setValue("plusareference", "WRKPKG");
						wo.setValue("plusareferenceid", topWO.getString("wonum"));
						// Converts the internal APPR value of the WOSTATUS domain to its external
						// value, in the context of this work order.
						String appr = MXServer.getMXServer().getMaximoDD().getTranslator().toExternalDefaultValue("WOSTATUS", "APPR", wo);
						wo.setValue("status", appr, 11L);
					}
					else
					{
						// The current work order is changed after the loop on the application
						// bean's own record, so the application bean save stores it.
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
		Utility.showMessageBox(sessionContext.getCurrentEvent(), "plusawo", "woAddedToPkg", null);
		return 1;
	}

}
