/*
 * Stand-in for the host framework's class FldAssetMeterMeterName: the meter name of an asset meter, which must name a METER row; the lookup lists the meters.
 */
package psdi.app.asset;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboValue;
import psdi.util.MXException;

public class FldAssetMeterMeterName extends MAXTableDomain
{
	public FldAssetMeterMeterName(MboValue mbv) throws MXException
	{
		super(mbv);
		setRelationship("METER", "metername = :" + getMboValue().getName());
	}
}
