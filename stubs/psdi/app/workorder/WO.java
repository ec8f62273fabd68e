/*
 * Stand-in for the host framework's class WO: a work order (object WORKORDER), a stateful Mbo
 * whose status list is WOSTATUS and whose status changes go through WOStatusHandler.
 */
package psdi.app.workorder;

import java.rmi.RemoteException;

import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.StatefulMbo;
import psdi.mbo.StatusHandler;
import psdi.util.MXException;

public class WO extends StatefulMbo implements WORemote
{
	public WO(MboSet ms) throws MXException, RemoteException
	{
		super(ms);
	}

	public String getStatusListName()
	{
		return "WOSTATUS";
	}

	protected StatusHandler getStatusHandler()
	{
		return new WOStatusHandler(this);
	}

	/** No status history is kept here. */
	protected MboSetRemote getStatusHistory() throws MXException, RemoteException
	{
		return null;
	}
}
