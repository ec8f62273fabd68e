/*
 * Stand-in for the host framework's class FldMasterPMFrequency: a master PM's frequency; it adds nothing to the core field here.
 */
package psdi.app.masterpm;

import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.util.MXException;

public class FldMasterPMFrequency extends MboValueAdapter
{
	public FldMasterPMFrequency(MboValue mbv) throws MXException
	{
		super(mbv);
	}
}
