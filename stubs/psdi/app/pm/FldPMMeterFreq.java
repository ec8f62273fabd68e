/*
 * Stand-in for the host framework's class FldPMMeterFreq: the frequency of a PM meter; it adds nothing to the core field here.
 */
package psdi.app.pm;

import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.util.MXException;

public class FldPMMeterFreq extends MboValueAdapter
{
	public FldPMMeterFreq(MboValue mbv) throws MXException
	{
		super(mbv);
	}
}
