package psdi.plusa.app.workorder;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.util.MXException;

/**
 * Boolean flag for whether the work order has active deferrals; when set, it locks schedfinish.
 */
public class PlusAFldDeferrals extends MboValueAdapter
{
	public PlusAFldDeferrals(MboValue mbv)
	{
		super(mbv);
	}

	public void initValue() throws MXException, RemoteException
	{
		Mbo mbo = getMboValue().getMbo();
		// Any row in PLUSAACTIVEDEF sets the flag; 2L skips the access check so a read-only field
		// can still be set.
		MboSetRemote deferrals = mbo.getMboSet("PLUSAACTIVEDEF");

		if (deferrals.isEmpty())
			getMboValue().setValue(false, 2L);
		else
			getMboValue().setValue(true, 2L);
	}
	public void action() throws MXException, RemoteException
	{
		// 7L is the read-only flag, so schedfinish can't be edited while deferrals are active.
		if (getMboValue().getBoolean()==true)
		{
			getMboValue("schedfinish").setFlag(7L, true);
		}
		else
			getMboValue("schedfinish").setFlag(7L, false);
	}
}
