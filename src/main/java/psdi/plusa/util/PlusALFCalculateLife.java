package psdi.plusa.util;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.util.Date;
import java.util.Vector;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.plusa.orapiranha.LFCalculateLife;
import psdi.plusa.orapiranha.RapCall;
import psdi.security.ConnectionKey;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.MXSystemException;

/**
 * LF life calculations for the application layer.
 * 
 * A component inherits the counts of its parent's meters while it is installed (see
 * LFCalculateLife). PlusALFCalculateLife lists those indirect readings.
 * 
 */
public class PlusALFCalculateLife
{
	private UserInfo userInfo;

	public PlusALFCalculateLife(UserInfo userInfo)
	{
		this.userInfo = userInfo;
	}

	/**
	 * Get the indirect readings of an asset's meters up to a date.
	 * 
	 * For each meter of the asset in the site and each period in which the asset was installed
	 * under a parent, one reading: the count that the parent's meter of the same name accrued in
	 * the period (its life at the end less its life at the start), the period ending at asOf at
	 * the latest. A meter with such readings and an anchor also gets its anchor count as an
	 * initial reading (type: the plusautil/initialReading message, parent 0); the others have
	 * type DELTA.
	 * 
	 * @param assetID
	 * @param asOf null for now
	 * @param siteID
	 * @return Object[6] per reading: Double count, Long parent asset id, String meter name,
	 *         Date start, Date end, String reading type
	 * @exception RemoteException RMI or DB errors
	 * @exception MXException
	 */
	public Vector getIndirect(int assetID, Date asOf, String siteID) throws RemoteException, MXException
	{
		Vector readings = new Vector();
		// A null asOf means the server's current date.
		if (asOf == null)
			asOf = MXServer.getMXServer().getDate();

		SqlFormat sqf = new SqlFormat("assetid = :1");
		sqf.setLong(1, assetID);
		MboSetRemote assetSet = MXServer.getMXServer().getMboSet("ASSET", userInfo);
		assetSet.setWhere(sqf.format());
		assetSet.reset();
		MboRemote asset = assetSet.getMbo(0);
		if (asset == null)
			return readings;

		// install periods under a parent that have started by asOf
		sqf = new SqlFormat("assetid = :1 and parentassetid is not null and ontime <= :2 and (offtime is null or offtime > ontime)");
		sqf.setLong(1, assetID);
		sqf.setTimestamp(2, asOf);
		MboSetRemote saOnOffSet = MXServer.getMXServer().getMboSet("PLUSASAONOFF", userInfo);
		saOnOffSet.setWhere(sqf.format());
		saOnOffSet.setOrderBy("ontime");
		saOnOffSet.reset();
		// Without install periods no readings are given, not even anchor readings.
		if (saOnOffSet.isEmpty())
			return readings;

		sqf = new SqlFormat(asset, "assetnum = :assetnum and siteid = :1");
		sqf.setObject(1, "ASSETMETER", "SITEID", siteID);
		MboSetRemote assetMeterSet = asset.getMboSet("$PLUSAINDIRECTMETER", "ASSETMETER", sqf.format());

		String initialReading = MXServer.getMXServer().getMessage("plusautil", "initialReading", userInfo.getLangCode());
		ConnectionKey key = userInfo.getConnectionKey();
		Connection con = null;
		try
		{
			con = MXServer.getMXServer().getDBManager().getConnection(key);
			for (MboRemote assetMeter = assetMeterSet.moveFirst(); assetMeter != null; assetMeter = assetMeterSet.moveNext())
			{
				String meterName = assetMeter.getString("metername");
				// The anchor reading comes before that meter's DELTA readings and is given only
				// when an anchor date is set.
				if (!assetMeter.isNull("plusaanchordate"))
				{
					Date anchorDate = assetMeter.getDate("plusaanchordate");
					readings.add(new Object[] {new Double(assetMeter.getDouble("plusaanchorcount")), new Long(0),
							meterName, anchorDate, anchorDate, initialReading});
				}
				// The period set is rewound for each meter, so every meter gets one reading per
				// period, in ontime order.
				for (MboRemote saOnOff = saOnOffSet.moveFirst(); saOnOff != null; saOnOff = saOnOffSet.moveNext())
				{
					long parentAssetID = saOnOff.getLong("parentassetid");
					Date start = saOnOff.getDate("ontime");
					Date end = saOnOff.getDate("offtime");
					// An open period, or one closed after asOf, is cut at asOf.
					if (end == null || end.after(asOf))
						end = asOf;
					// The count is the parent's life at the end less its life at the start, e.g.
					// 1200 at the end and 950 at the start give 250.
					double count = RapCall.calcLife(con, parentAssetID, meterName, end, siteID)
							- RapCall.calcLife(con, parentAssetID, meterName, start, siteID);
					readings.add(new Object[] {new Double(LFCalculateLife.life5(count)), new Long(parentAssetID),
							meterName, start, end, "DELTA"});
				}
			}
		} catch (MXException e)
		{
			throw e;
		} catch (RemoteException e)
		{
			throw e;
		} catch (Exception e)
		{
			// Any other failure is rethrown as system/sql, with the original exception as its
			// cause.
			throw new MXSystemException("system", "sql", new Object[] {e.toString()}, e);
		} finally
		{
			// The connection is freed by its key, and only when one was obtained.
			if (con != null)
				MXServer.getMXServer().getDBManager().freeConnection(key);
		}
		return readings;
	}
}
