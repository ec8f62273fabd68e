/*
 * Stand-in for the host framework's class WOStatusHandler: changes a work order's status through
 * the core StatusHandler, its status date to the date of the change, and its children marked to
 * follow it (PARENTCHGSSTATUS) with it. On completion or closing it sets the actual finish when
 * empty, and on completion tells the work order's PM (PM.updateUponCompletion).
 */
package psdi.app.workorder;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.app.pm.PM;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.StatefulMbo;
import psdi.mbo.StatusHandler;
import psdi.util.MXException;

public class WOStatusHandler extends StatusHandler
{
	public WOStatusHandler(StatefulMbo sm)
	{
		super(sm);
	}

	public void changeStatus(String currentStatus, String desiredStatus, Date asOfDate, String memo) throws MXException, RemoteException
	{
		super.changeStatus(currentStatus, desiredStatus, asOfDate, memo);
		parent.setValue("statusdate", asOfDate, StatefulMbo.NOACCESSCHECK | StatefulMbo.NOVALIDATION | StatefulMbo.NOACTION);
		MboSetRemote children = parent.getMboSet("$WOCHGCHILDREN", "WORKORDER", "parent = :wonum and siteid = :siteid and parentchgsstatus = :yes");
		for (MboRemote child = children.moveFirst(); child != null; child = children.moveNext())
			((StatefulMbo)child).changeStatus(desiredStatus, asOfDate, memo, StatefulMbo.NOACCESSCHECK);
		String maxStatus = parent.getTranslator().toInternalString("WOSTATUS", desiredStatus);
		if (!"COMP".equals(maxStatus) && !"CLOSE".equals(maxStatus))
			return;
		if (parent.isNull("actfinish"))
			parent.setValue("actfinish", asOfDate, StatefulMbo.NOACCESSCHECK | StatefulMbo.NOVALIDATION | StatefulMbo.NOACTION);
		if ("COMP".equals(maxStatus) && !parent.isNull("pmnum"))
		{
			MboRemote pm = parent.getMboSet("$WOCOMPPM", "PM", "pmnum = :pmnum and siteid = :siteid").getMbo(0);
			if (pm instanceof PM)
				((PM)pm).updateUponCompletion(parent);
		}
	}
}
