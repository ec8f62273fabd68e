/*
 * Provides two dialog actions that create either work orders or work-order tasks from the selected
 * log problems. Each one finds or builds the plusacwo_table bean over PLUSACMWO and stops with a
 * message on an empty selection. It then runs the creation as a long operation. Once that
 * operation has completed, it reloads logprob_table, queues a refresh and closes the dialog with a
 * dialogok event.
 */
package psdi.plusa.webclient.beans.plusalogs;

import java.rmi.RemoteException;

import psdi.plusa.app.ticket.PlusACMSetRemote;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.Utility;
import psdi.webclient.system.controller.WebClientEvent;

public class PlusALogsCreateWOBean extends DataBean
{
	public int createTasks() throws MXException, RemoteException
	{
		DataBean logProblems = app
				.getDataBean("plusacwo_table");
		// With no plusacwo_table bean in the app, one is created as a child of this bean on the
		// PLUSACMWO relationship, and the app bean is reset.
		if (logProblems == null)
		{
			logProblems = new DataBean();
			logProblems.setId("plusacwo_table");
			logProblems.setParent(this, "PLUSACMWO");
			app.getAppBean().reset();
		}

		PlusACMSetRemote logProblemsSet = (PlusACMSetRemote) logProblems
				.getMboSet();
		// The empty-selection check is skipped once haslongOpCompleted is true, so the completing
		// pass never stops on the message.
		if ((logProblemsSet.getSelection().size() == 0)
				&& (!sessionContext.haslongOpCompleted()))
		{
			Utility.showMessageBox(sessionContext.getCurrentEvent(),
					"plusalogs", "logProbSelEmpty", null);
			return 1;
		}

		// Creation happens only when runLongOp returns true. The completion steps below depend
		// separately on haslongOpCompleted.
		if (sessionContext.runLongOp(this, "createTasks"))
		{

			logProblemsSet.createWOTasksForLogProb();
		}

		if (sessionContext.haslongOpCompleted())
		{
			// logprob_table is told its data changed and is then reset, so it rereads its rows
			// after the creation.
			app.getDataBean("logprob_table").fireDataChangedEvent();
			app.getDataBean("logprob_table").reset();

			sessionContext.queueRefreshEvent();
			sessionContext.queueEvent(new WebClientEvent("dialogok",
					sessionContext.getCurrentPageId(), "", sessionContext));
		}
		return 1;

	}

	public int createWO() throws MXException, RemoteException
	{

		DataBean logProblems = app
				.getDataBean("plusacwo_table");
		if (logProblems == null)
		{
			logProblems = new DataBean();
			logProblems.setId("plusacwo_table");
			logProblems.setParent(this, "PLUSACMWO");
			app.getAppBean().reset();
		}

		PlusACMSetRemote logProblemsSet = (PlusACMSetRemote) logProblems
				.getMboSet();
		// Uses the same guard and long-operation sequence as createTasks, but registers createWO
		// and calls createWOForLogProb.
		if ((logProblemsSet.getSelection().size() == 0)
				&& (!sessionContext.haslongOpCompleted()))
		{
			Utility.showMessageBox(sessionContext.getCurrentEvent(),
					"plusalogs", "logProbSelEmpty", null);
			return 1;
		}

		if (sessionContext.runLongOp(this, "createWO"))
		{
			
			logProblemsSet.createWOForLogProb();
		}

		if (sessionContext.haslongOpCompleted())
		{
			app.getDataBean("logprob_table").fireDataChangedEvent();
			app.getDataBean("logprob_table").reset();

			sessionContext.queueRefreshEvent();
			sessionContext.queueEvent(new WebClientEvent("dialogok",
					sessionContext.getCurrentPageId(), "", sessionContext));
		}
		return 1;

	}
}
