/*
 * Stand-in for the host framework's class FldAssetParent: an asset's parent, which must name an
 * ASSET row found by the given where clause (by default the same asset number at the asset's site).
 */
package psdi.app.asset;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboValue;
import psdi.util.MXException;

public class FldAssetParent extends MAXTableDomain
{
	public FldAssetParent(MboValue mbv) throws MXException
	{
		this(mbv, "assetnum = :" + mbv.getName() + " and siteid = :siteid");
	}

	public FldAssetParent(MboValue mbv, String relationship) throws MXException
	{
		super(mbv);
		setRelationship("ASSET", relationship);
	}
}
