/*
 * Stand-in for the host framework's class FldAssetnum: an asset number on a record, which must name an ASSET row of the record's site.
 */
package psdi.app.asset;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboValue;
import psdi.util.MXException;

public class FldAssetnum extends MAXTableDomain
{
	public FldAssetnum(MboValue mbv) throws MXException
	{
		super(mbv);
		setRelationship("ASSET", "assetnum = :" + getMboValue().getName() + " and siteid = :siteid");
	}
}
