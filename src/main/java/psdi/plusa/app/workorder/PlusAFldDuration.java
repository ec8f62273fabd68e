/*
 * When the duration field changes, sets extdate to origdate plus that many days; nothing is
 * written while either duration or origdate is null.
 */
package psdi.plusa.app.workorder;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.util.MXException;

public class PlusAFldDuration extends MboValueAdapter
{

	public PlusAFldDuration(MboValue mbv)
	{
		super(mbv);
	}
	public void action() throws MXException, RemoteException{
		if (!getMboValue().isNull() && !getMboValue("origdate").isNull()) {
			// For example, a duration of 3 adds 3*86400*1000 = 259,200,000 ms to origdate.
			long duration = getMboValue().getLong();

			// duration is in days
			Date extDate = new Date(getMboValue("origdate").getDate().getTime() + (duration*86400*1000));

			getMboValue("extdate").setValue(extDate, 3L);
		}
		
	}

}
