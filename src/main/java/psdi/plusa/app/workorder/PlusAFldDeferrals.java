package psdi.plusa.app.workorder;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboConstants;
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
		// Any row in PLUSAACTIVEDEF sets the flag; NOACCESSCHECK skips the access check so a read-only field
		// can still be set.
		MboSetRemote deferrals = mbo.getMboSet("PLUSAACTIVEDEF");

		if (deferrals.isEmpty())
			getMboValue().setValue(false, MboConstants.NOACCESSCHECK);
		else
			getMboValue().setValue(true, MboConstants.NOACCESSCHECK);
	}
	public void action() throws MXException, RemoteException
	{
		// READONLY means schedfinish can't be edited while deferrals are active.
		if (getMboValue().getBoolean()==true)
		{
			getMboValue("schedfinish").setFlag(MboConstants.READONLY, true);
		}
		else
			getMboValue("schedfinish").setFlag(MboConstants.READONLY, false);
	}
}
