package psdi.plusa.app.workorder;

import java.rmi.RemoteException;

import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.util.MXException;

/**
 * When this boolean is true, plusaremovechild is forced to false and locked; when false, it is
 * unlocked again.
 */
public class PlusAFldChangeChildStatus extends MboValueAdapter {

	public PlusAFldChangeChildStatus(MboValue mbv)	{
		super(mbv);
	}
	
	public void action()
		throws MXException, RemoteException	{
		super.action();
		// 7L: read-only flag
		if (getMboValue().getBoolean()) {
			getMboValue("plusaremovechild").setValue(false);
			getMboValue("plusaremovechild").setFlag(7L, true);
		} else {
			getMboValue("plusaremovechild").setFlag(7L, false);
		}
	}
	
}
