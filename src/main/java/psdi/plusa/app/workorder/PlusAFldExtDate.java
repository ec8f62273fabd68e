/*
 * Keeps extdate and duration consistent. Validation rejects an extdate earlier than origdate, and
 * a change to extdate recomputes duration as the whole days between the two dates.
 */
package psdi.plusa.app.workorder;

import java.rmi.RemoteException;

import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class PlusAFldExtDate extends MboValueAdapter
{

	public PlusAFldExtDate(MboValue mbv)
	{
		super(mbv);
	}
	public void validate() throws MXException, RemoteException{
		if ((!getMboValue("extdate").isNull()) && (!getMboValue("origdate").isNull())) {
			// An equal extdate and origdate passes, because before() is strict.
			if (getMboValue("extdate").getDate().before(getMboValue("origdate").getDate())) {
				throw new MXApplicationException("plusawo","extDateBeforeOrigDate"); 
			}
		} 
		
	}
	public void action() throws MXException, RemoteException{
		if ((!getMboValue().isNull()) && (!getMboValue("origdate").isNull())){
			long extDateTime = getMboValue().getDate().getTime();
			// Integer division drops partial days: an extdate 36 hours after origdate gives
			// 129,600,000 / 86,400,000 = 1.
			int duration = (int) ((extDateTime - getMboValue("origdate").getDate().getTime())/86400000);

			getMboValue("duration").setValue(duration, 10L);
		}
		
	}
	

}
