/*
 * After the inherited execute, it redraws and resets the parent set, and after a save it fires a
 * structure change; both queue a page refresh.
 */
package psdi.plusa.webclient.beans.workorder;

import java.rmi.RemoteException;

import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;

public class PlusADeferralDataBean extends DataBean
{
	public PlusADeferralDataBean()
	{
	}

	public synchronized int execute() throws MXException, RemoteException
	{
		super.execute();

		parent.fireDataChangedEvent();

		parent.getMboSet().reset();
		sessionContext.queueRefreshEvent();
		return 1;
	}

	public synchronized void save() throws MXException
	{
		super.save();
		fireStructureChangedEvent();
		sessionContext.queueRefreshEvent();
	}
}
