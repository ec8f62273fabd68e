/*
 * Stand-in for the host framework's class FldAssetLocation: an asset's location, which must name a LOCATIONS row of the asset's site.
 */
package psdi.app.asset;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboValue;
import psdi.util.MXException;

public class FldAssetLocation extends MAXTableDomain
{
	public FldAssetLocation(MboValue mbv) throws MXException
	{
		super(mbv);
		setRelationship("LOCATIONS", "location = :" + getMboValue().getName() + " and siteid = :siteid");
	}
}
