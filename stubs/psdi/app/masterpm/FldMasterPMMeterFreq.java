/*
 * Stand-in for the host framework's class FldMasterPMMeterFreq: the frequency of a master PM meter; it adds nothing to the core field here.
 */
package psdi.app.masterpm;

import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.util.MXException;

public class FldMasterPMMeterFreq extends MboValueAdapter
{
	public FldMasterPMMeterFreq(MboValue mbv) throws MXException
	{
		super(mbv);
	}
}
