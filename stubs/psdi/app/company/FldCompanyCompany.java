/*
 * Stand-in for the host framework's class FldCompanyCompany: a company code, which must name a COMPANIES row of the record's organization.
 */
package psdi.app.company;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboValue;
import psdi.util.MXException;

public class FldCompanyCompany extends MAXTableDomain
{
	public FldCompanyCompany(MboValue mbv) throws MXException
	{
		super(mbv);
		setRelationship("COMPANIES", "company = :" + getMboValue().getName() + " and orgid = :orgid");
	}
}
