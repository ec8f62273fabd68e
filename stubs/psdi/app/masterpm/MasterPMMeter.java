/*
 * Stand-in for the host framework's class MasterPMMeter: a meter-based schedule line of a master
 * PM (object MASTERPMMETER). It tells whether its meter is attached to an asset (ASSETMETER) or a
 * location (LOCATIONMETER). A line added under its master PM takes the master's number.
 */
package psdi.app.masterpm;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;
import psdi.mbo.SqlFormat;
import psdi.util.MXException;

public class MasterPMMeter extends Mbo implements MasterPMMeterRemote
{
	public MasterPMMeter(MboSet ms) throws MXException, RemoteException
	{
		super(ms);
	}

	public void add() throws MXException, RemoteException
	{
		if (getOwner() != null && getOwner().isBasedOn("MASTERPM"))
			setValue("masterpmnum", getOwner().getString("masterpmnum"), NOACCESSCHECK | NOVALIDATION_AND_NOACTION);
	}

	public boolean isMeterAttachedToAssetOrLocation(String assetnum, String location) throws MXException, RemoteException
	{
		boolean asset = assetnum != null && !assetnum.equals("");
		String object = asset ? "ASSETMETER" : "LOCATIONMETER";
		SqlFormat sqf = new SqlFormat(this, "metername = :metername and " + (asset ? "assetnum" : "location") + " = :1");
		sqf.setObject(1, object, asset ? "ASSETNUM" : "LOCATION", asset ? assetnum : location);
		return !getMboSet("$ATTACHED" + object + (asset ? assetnum : location), object, sqf.format()).isEmpty();
	}
}
