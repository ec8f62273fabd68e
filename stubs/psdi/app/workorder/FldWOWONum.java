/*
 * Stand-in for the host framework's class FldWOWONum: a work order number, which must name a WORKORDER row of the record's site.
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
		setRelationship("WORKORDER", "wonum = :" + getMboValue().getName() + " and siteid = :siteid");
	}
}
