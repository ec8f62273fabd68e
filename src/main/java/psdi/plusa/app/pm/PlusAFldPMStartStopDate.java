/*
 * Field validator that checks a PM's start and stop dates together, whichever field it is attached
 * to. When both are set, a stop date earlier than the start date is rejected.
 */
package psdi.plusa.app.pm;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.mbo.Mbo;
import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

@SuppressWarnings("serial")
public class PlusAFldPMStartStopDate extends MboValueAdapter {

	public PlusAFldPMStartStopDate(MboValue mbv) {
		super(mbv);
	}
	
	public void validate() throws MXException, RemoteException {
		super.validate();

		MboValue mbv = getMboValue();
		Mbo pm = mbv.getMbo();
		
		// Nothing is checked until both dates are set. Equal dates pass because before() is
		// strict.
		if (!pm.isNull("plusastartdate") && !pm.isNull("plusastopdate")) {
			Date startDate = pm.getDate("plusastartdate");
			Date stopDate = pm.getDate("plusastopdate");
			if(stopDate.before(startDate)) {
				throw new MXApplicationException("plusapm", "stopDateAfterStartDate");
			}
		}
	}
}
