/*
 * Stand-in for the host framework's class WOChangeStatusBean: the change-status dialog of work
 * orders; cancelling it drops the entered status.
 */
package psdi.webclient.beans.workorder;

import java.rmi.RemoteException;

import psdi.util.MXException;
import psdi.webclient.beans.common.ChangeStatusBean;

public class WOChangeStatusBean extends ChangeStatusBean
{
	public WOChangeStatusBean()
	{
	}

	public void initialize() throws MXException, RemoteException
	{
		super.initialize();
	}

	public int cancelDialog() throws MXException, RemoteException
	{
		reset();
		return 1;
	}
}
