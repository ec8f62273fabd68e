/*
 * Stand-in for the host framework's class FldAssetItemnum: an asset's item number, which must name an ITEM row.
 */
package psdi.app.asset;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboValue;
import psdi.util.MXException;

public class FldAssetItemnum extends MAXTableDomain
{
	public FldAssetItemnum(MboValue mbv) throws MXException
	{
		super(mbv);
		setRelationship("ITEM", "itemnum = :" + getMboValue().getName());
	}
}
