/*
 * Stand-in for the host framework's class FldAssetMoveDfltNewParent: the default new parent of an asset move, which must name an ASSET row.
 */
package psdi.app.asset.virtual;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboValue;
import psdi.util.MXException;

public class FldAssetMoveDfltNewParent extends MAXTableDomain
{
	public FldAssetMoveDfltNewParent(MboValue mbv) throws MXException
	{
		super(mbv);
		setRelationship("ASSET", "assetnum = :" + getMboValue().getName());
	}
}
