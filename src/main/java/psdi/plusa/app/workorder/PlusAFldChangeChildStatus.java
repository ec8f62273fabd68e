/*
 * Field action that clears plusaremovechild and makes it read-only when its boolean field becomes
 * true.
 */
package psdi.plusa.app.workorder;

import java.rmi.RemoteException;

import psdi.mbo.MboConstants;
import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.util.MXException;

public class PlusAFldChangeChildStatus extends MboValueAdapter {

	public PlusAFldChangeChildStatus(MboValue mbv)	{
		super(mbv);
	}
	
	public void action()
		throws MXException, RemoteException	{
		super.action();
		if (getMboValue().getBoolean()) {
			getMboValue("plusaremovechild").setValue(false);
			getMboValue("plusaremovechild").setFlag(MboConstants.READONLY, true);
		} else {
			// A false value only unlocks plusaremovechild and leaves its current value as it is.
			getMboValue("plusaremovechild").setFlag(MboConstants.READONLY, false);
		}
	}
	
}
