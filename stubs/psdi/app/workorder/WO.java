/*
 * Stand-in for the host framework's class WO: a work order (object WORKORDER), a stateful Mbo
 * whose status list is WOSTATUS and whose status changes go through WOStatusHandler; a new one
 * is WAPPR as of now.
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

	/** A new work order is waiting for approval (the external WAPPR value) as of now. */
	public void add() throws MXException, RemoteException
	{
		super.add();
		setValue("status", getTranslator().toExternalDefaultValue("WOSTATUS", "WAPPR", this), NOACCESSCHECK | NOVALIDATION_AND_NOACTION);
		setValue("statusdate", psdi.server.MXServer.getMXServer().getDate(), NOACCESSCHECK | NOVALIDATION_AND_NOACTION);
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
