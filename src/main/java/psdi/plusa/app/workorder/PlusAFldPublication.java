/*
 * Table-domain field that, on load, fills itself with the trid of a PLUSALFEVENT row linked to
 * this work order by workorderid.
 */
package psdi.plusa.app.workorder;

import java.rmi.RemoteException;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.Mbo;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.util.MXException;

public class PlusAFldPublication extends MAXTableDomain
{
	public PlusAFldPublication(MboValue mbv)
	{
		super(mbv);
	}
	public void initValue() throws MXException, RemoteException
	{
		Mbo mbo = getMboValue().getMbo();


		// Only events with a non-null trid are fetched; if none match, the field keeps whatever
		// value it already had.
		MboSetRemote lfEvents = mbo.getMboSet("$lfEvents", "PLUSALFEVENT", "workorderid = :workorderid and trid is not null");
		if(!lfEvents.isEmpty()){
			getMboValue().setValue(lfEvents.getMbo(0).getLong("trid"), 11L);
		}


	}
}
