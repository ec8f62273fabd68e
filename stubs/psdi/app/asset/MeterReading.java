/*
 * Stand-in for the host framework's class MeterReading: one reading of an asset meter (object
 * METERREADING). When added under an asset meter it takes that meter's asset, site, organization
 * and meter name, and is dated now and entered by the current person.
 */
package psdi.app.asset;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.server.MXServer;
import psdi.util.MXException;

public class MeterReading extends Mbo implements MeterReadingRemote
{
	public MeterReading(MboSet ms) throws MXException, RemoteException
	{
		super(ms);
	}

	public void add() throws MXException, RemoteException
	{
		super.add();
		long flags = NOACCESSCHECK | NOVALIDATION | NOACTION;
		MboRemote owner = getOwner();
		if (owner != null && owner.isBasedOn("ASSETMETER"))
		{
			setValue("assetnum", owner.getString("assetnum"), flags);
			setValue("siteid", owner.getString("siteid"), flags);
			setValue("orgid", owner.getString("orgid"), flags);
			setValue("metername", owner.getString("metername"), flags);
		}
		setValue("readingdate", MXServer.getMXServer().getDate(), flags);
		setValue("enterby", getUserInfo().getPersonId(), flags);
		setValue("enterdate", MXServer.getMXServer().getDate(), flags);
	}
}
