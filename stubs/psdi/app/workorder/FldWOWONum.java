/*
 * Stand-in for the host framework's class FldWOWONum: a work order's number. The host's own checks
 * on it are not rebuilt; a subclass that sets a relationship makes the number name a WORKORDER row.
 */
package psdi.app.workorder;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboValue;
import psdi.util.MXException;

public class FldWOWONum extends MAXTableDomain
{
	public FldWOWONum(MboValue mbv) throws MXException
	{
		super(mbv);
	}
}
