/*
 * Guards the status change of a deferral row. needssave shows a message while the parent work
 * order has unsaved changes, and plusadefstatus then requires the clicked row to have at least one
 * valid next status.
 */
package psdi.plusa.webclient.beans.workorder;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.StatefulMboRemote;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.SessionContext;
import psdi.webclient.system.controller.Utility;
import psdi.webclient.system.controller.WebClientEvent;

public class PlusADeferralTableBean extends DataBean
{
	public PlusADeferralTableBean()
	{
	}

	// Validate if there are records to save.
	public int needssave() throws MXException, RemoteException
	{
		SessionContext sc = sessionContext;
		// Returns 1 with the UnsavedNoUsage message when the work order has unsaved changes, and 2
		// when it has none.
		int retValue = 1;
		MboRemote wo = parent.getMbo();
		if (!wo.toBeSaved())
		{
			retValue = 2;
		}
		else
		{
			Utility.showMessageBox(sc.getCurrentEvent(), "workorder", "UnsavedNoUsage", null);
		}
		return retValue;
	}

	public int plusadefstatus() throws MXException, RemoteException
	{
		if (needssave() == 1)
		{
			return 1;
		}
		else
		{
			WebClientEvent event = sessionContext.getCurrentEvent();
			MboSetRemote statuslist;
			// The row comes from the clicked event; if there is no record, the check is skipped
			// and 2 is still returned.
			StatefulMboRemote statefullRemote = (StatefulMboRemote) getMbo(event.getRow());

			if (statefullRemote != null)
			{
				statuslist = statefullRemote.getValidStatusList();

				if (statuslist.getMbo(0) == null)
				{
					throw new MXApplicationException("system", "StatusChangeNotAllowed");
				}
			}
		}
		return 2;
	}

}
