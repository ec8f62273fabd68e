/*
 * Stand-in for the host framework's class FldPMFrequency: a PM's frequency; it adds nothing to the core field here.
 */
package psdi.app.pm;

import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.util.MXException;

public class FldPMFrequency extends MboValueAdapter
{
	public FldPMFrequency(MboValue mbv) throws MXException
	{
		super(mbv);
	}
}
