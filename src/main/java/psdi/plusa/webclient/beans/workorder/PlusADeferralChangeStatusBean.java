/*
 * Changes the status of the parent bean's current deferral record, then resets and redraws the
 * plusadef_table bean.
 */
package psdi.plusa.webclient.beans.workorder;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;
import psdi.webclient.beans.common.ChangeStatusBean;
import psdi.webclient.system.beans.DataBean;

public class PlusADeferralChangeStatusBean extends ChangeStatusBean
{
	public PlusADeferralChangeStatusBean()
	{
		super();
	}

	public int execute() throws MXException, RemoteException
	{
		MboRemote child = parent.getMbo();
		// Marks the current record as selected before the inherited status change runs.
		child.select();
		super.execute();
		DataBean defDataBean = app.getDataBean("plusadef_table");
		defDataBean.fireDataChangedEvent();
		defDataBean.reset();
		sessionContext.queueRefreshEvent();
		return 1;
	}
}
