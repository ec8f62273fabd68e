/*
 * Work order status handler that, after the base status change, updates the PLUSALFEVENT rows tied
 * to the work order. Completing or closing stamps the events inactive; cancelling removes or
 * detaches them; other statuses leave them alone.
 */
package psdi.plusa.app.workorder;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.app.workorder.WOStatusHandler;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.StatefulMbo;
import psdi.util.MXException;

public class PlusAWOStatusHandler extends WOStatusHandler
{
	/**
	 * Kept so later code can read fields, relationships and the translator of the work order whose
	 * status is changing.
	 */
	StatefulMbo parent = null;

	public PlusAWOStatusHandler(StatefulMbo sm) {
		super(sm);
		parent = sm;
	}
	public void changeStatus(String currentStatus, String desiredStatus, Date asOfDate, String memo) throws MXException, RemoteException
	{

		// Translated before the base change, so a synonym status compares as its internal value,
		// for example a synonym of COMP matches "COMP".
		String desiredMaxStatus = parent.getTranslator().toInternalString("WOSTATUS", desiredStatus);


		
		// The base change runs first; if it throws, the events are not touched.
		super.changeStatus(currentStatus, desiredStatus, asOfDate, memo);
		
		MboSetRemote lfEvents = parent.getMboSet("$plusalfevents","PLUSALFEVENT","workorderid = :workorderid");
		if (!lfEvents.isEmpty()) {
			if (desiredMaxStatus.equals("CLOSE") || desiredMaxStatus.equals("COMP")) {
				// Read after the base change, so the event gets actfinish as that change left it.
				Date actFinish = parent.getDate("actfinish");
				for (MboRemote lfEvent = lfEvents.moveFirst(); lfEvent != null;
				lfEvent = lfEvents.moveNext())
				{
					lfEvent.setValue("inactivedate", actFinish);
					// inactivecode gets the default external value of the internal COMPLETED code
					// in the PLUSAINACTIVECODE domain.
					lfEvent.setValue("inactivecode", parent.getTranslator().toExternalDefaultValue("PLUSAINACTIVECODE", "COMPLETED", lfEvent));
				}
			} else if(desiredMaxStatus.equals("CAN"))
			{
				// Events on a work order without a pmnum are deleted outright. With a pmnum, they
				// are kept and detached instead.
				if( parent.isNull("pmnum"))
				{
					lfEvents.deleteAll(MboConstants.NOACCESSCHECK);
				}
				else
				{
					// keep the events, only detach them from the work order
					for (MboRemote lfEvent = lfEvents.moveFirst(); lfEvent != null; lfEvent = lfEvents.moveNext())
					{
						lfEvent.setValueNull("workorderid", MboConstants.NOACCESSCHECK);
					}
				}
			}
		}
	}
}
