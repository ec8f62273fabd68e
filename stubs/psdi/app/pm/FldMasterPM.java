/*
 * Stand-in for the host framework's class FldMasterPM: a PM's master PM, which must name a MASTERPM row.
 */
package psdi.app.pm;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboValue;
import psdi.util.MXException;

public class FldMasterPM extends MAXTableDomain
{
	public FldMasterPM(MboValue mbv) throws MXException
	{
		super(mbv);
		setRelationship("MASTERPM", "masterpmnum = :" + getMboValue().getName());
	}
}
