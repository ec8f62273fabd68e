/*
 * Stand-in for the host framework's class FldAssetMoveModifyNewParent: the new parent of an asset being moved, which must name an ASSET row of its site.
 */
package psdi.app.asset;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboValue;
import psdi.util.MXException;

public class FldAssetMoveModifyNewParent extends MAXTableDomain
{
	public FldAssetMoveModifyNewParent(MboValue mbv) throws MXException
	{
		super(mbv);
		setRelationship("ASSET", "assetnum = :" + getMboValue().getName() + " and siteid = :siteid");
	}
}
