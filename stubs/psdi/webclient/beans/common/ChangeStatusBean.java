/*
 * Stand-in for the host framework's class ChangeStatusBean: the bean of a change-status dialog,
 * over a ChangeStatusSet whose row holds the new status, date and memo. execute() changes the
 * status of the parent's records and refreshes the parent.
 */
package psdi.webclient.beans.common;

import java.rmi.RemoteException;

import psdi.app.common.virtual.ChangeStatusSet;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;

public class ChangeStatusBean extends DataBean
{
	public ChangeStatusBean()
	{
	}

	public int execute() throws MXException, RemoteException
	{
		((ChangeStatusSet)getMboSet()).execute();
		if (parent != null)
			parent.fireDataChangedEvent();
		return 1;
	}
}
