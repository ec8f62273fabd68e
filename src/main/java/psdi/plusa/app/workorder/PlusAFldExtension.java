/*
 * Derives a boolean from the PLUSADEFEXT rows when the record loads. The flag is true only when
 * there are extensions that are not just a single pending one.
 */
package psdi.plusa.app.workorder;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboConstants;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.util.MXException;

public class PlusAFldExtension extends MboValueAdapter
{
	public PlusAFldExtension(MboValue mbv)
	{
		super(mbv);
	}

	public void initValue() throws MXException, RemoteException
	{
		Mbo mbo = getMboValue().getMbo();
		MboSetRemote deferrals = getMboValue().getMbo().getMboSet("PLUSADEFEXT");

		// Cases: no rows gives false; exactly one row whose status translates to the internal
		// value PENDING gives false; any other case gives true, including two rows that are both
		// pending. The translator maps the stored status to its internal value, so a synonym of
		// PENDING also counts.
		if (deferrals.isEmpty())
			getMboValue().setValue(false, MboConstants.NOACCESSCHECK);
		else if (deferrals.count() == 1 && "PENDING".equalsIgnoreCase(mbo.getTranslator().toInternalString("PLUSADEFSTAT", deferrals.getMbo(0).getString("STATUS"))))
		{
			getMboValue().setValue(false, MboConstants.NOACCESSCHECK);
		}
		else
		{
			getMboValue().setValue(true, MboConstants.NOACCESSCHECK);

		}
	}

}
