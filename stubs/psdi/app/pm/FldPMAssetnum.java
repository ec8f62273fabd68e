/*
 * Stand-in for the host framework's class FldPMAssetnum: a PM's asset number, which must name an ASSET row of the PM's site.
 */
package psdi.app.pm;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboValue;
import psdi.util.MXException;

public class FldPMAssetnum extends MAXTableDomain
{
	public FldPMAssetnum(MboValue mbv) throws MXException
	{
		super(mbv);
		setRelationship("ASSET", "assetnum = :" + getMboValue().getName() + " and siteid = :siteid");
	}
}
