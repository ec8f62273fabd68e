package psdi.plusa.util;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.plusa.app.asset.PlusAAssetRemote;
import psdi.plusa.app.plusasa.PlusASAOnOff;
import psdi.plusa.app.plusasa.PlusASAOnOffRemote;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXException;

/**
 * Next higher (install point) maintenance of the PLUSASAONOFF history.
 * 
 * A position under a parent asset is the parent, lcn and alc of its records (and the position
 * too when the parent's build is linear). While no asset sits in it, an empty record (assetid
 * null) covers it. An asset that sits in no position has an open top-level record of its own
 * (parentassetid null).
 * 
 * PlusASAHigher keeps these records in step when an asset is removed from or installed into a
 * position. Moving the ASSET itself and its ASSETTRANS rows is left to the caller.
 * 
 */
public class PlusASAHigher
{
	private UserInfo userInfo;

	public PlusASAHigher(UserInfo userInfo)
	{
		this.userInfo = userInfo;
	}

	/**
	 * The record onOffID has been closed at the given time and saved. Its position is covered
	 * from then on by a new empty record, unless another record still holds it, and the removed
	 * asset gets an open top-level record of its own from then on.
	 * 
	 * @param onOffID the closed record
	 * @param when the removal time (the record's off time)
	 */
	public void off(long onOffID, Date when) throws RemoteException, MXException
	{
		MboSetRemote saOnOffSet = MXServer.getMXServer().getMboSet("PLUSASAONOFF", userInfo);
		MboRemote saOnOff = saOnOffSet.getMboForUniqueId(onOffID);
		// A top-level record leaves no position behind, and an empty record removes no asset.
		if (saOnOff == null || saOnOff.isNull("parentassetid") || saOnOff.isNull("assetid"))
			return;

		// Another record (e.g. of a second asset in the same position) still holding the
		// position at the removal time leaves it filled.
		SqlFormat sqf = new SqlFormat(saOnOff, positionWhere(saOnOff, when)
				+ " and plusasaonoffid != :plusasaonoffid and ontime <= :1 and (offtime is null or offtime > :2)");
		// Both placeholders take the removal time: a holder is on by then and not yet off at it.
		sqf.setTimestamp(1, when);
		sqf.setTimestamp(2, when);
		MboSetRemote holderSet = MXServer.getMXServer().getMboSet("PLUSASAONOFF", userInfo);
		holderSet.setWhere(sqf.format());
		holderSet.reset();
		// The new empty record is saved at once, in the set that holds the closed record.
		if (holderSet.getMbo(0) == null)
		{
			MboRemote empty = saOnOffSet.add();
			copyPosition(saOnOff, empty);
			empty.setValueNull("assetid", 11L);
			empty.setValue("ontime", when, 11L);
			saOnOffSet.save();
		}

		// The asset's own top-level record starts where its last install ended (its off time).
		MboRemote asset = saOnOff.getMboSet("ASSET").getMbo(0);
		// Without an ASSET row behind the record, no top-level record is made.
		if (asset != null)
			((PlusAAssetRemote) asset).createEmptyNextHigher(when, new Long(onOffID));
	}

	/**
	 * Installs an asset into the position of the empty record onOff at the given time: onOff is
	 * closed then, and a record for the asset in that position is opened in onOff's set; the
	 * changes to that set are saved by the caller. Any other empty still open in the position and
	 * the asset's open top-level record are closed then too, or deleted when they start at that
	 * time (they would be left with equal on and off times).
	 * 
	 * @param onOff the empty record (or a clone from cloneEmptyInstallPosition)
	 * @param assetID the asset installed
	 * @param when the install time
	 */
	public void on(MboRemote onOff, long assetID, Date when) throws RemoteException, MXException
	{
		// Only moves offtime earlier: an empty that was already closed before when keeps its own
		// off time.
		if (onOff.isNull("offtime") || onOff.getDate("offtime").after(when))
			onOff.setValue("offtime", when, 11L);

		// other empties still open in the position
		SqlFormat sqf = new SqlFormat(onOff, positionWhere(onOff, when)
				+ " and assetid is null and plusasaonoffid != :plusasaonoffid and ontime <= :1 and offtime is null");
		sqf.setTimestamp(1, when);
		MboSetRemote emptySet = MXServer.getMXServer().getMboSet("PLUSASAONOFF", userInfo);
		emptySet.setWhere(sqf.format());
		emptySet.reset();
		// close() saves the empties now, separately from onOff's set, which the caller saves.
		close(emptySet, when);

		// the installed asset's own top-level record
		sqf = new SqlFormat("assetid = :1 and parentassetid is null and offtime is null");
		sqf.setLong(1, assetID);
		MboSetRemote topSet = MXServer.getMXServer().getMboSet("PLUSASAONOFF", userInfo);
		topSet.setWhere(sqf.format());
		topSet.reset();
		close(topSet, when);

		// The new record goes into onOff's own set so it is saved with onOff's new off time.
		MboRemote saOnOff = onOff.getThisMboSet().add();
		copyPosition(onOff, saOnOff);
		saOnOff.setValue("assetid", assetID, 11L);
		saOnOff.setValue("ontime", when, 11L);
	}

	/**
	 * Adds to onOff's set a new empty record for the position of onOff, open from the given
	 * time, so that an asset can be installed into that position (with on) while onOff keeps its
	 * asset. The caller deletes the clone after the install and saves the set.
	 */
	public static MboRemote cloneEmptyInstallPosition(PlusASAOnOff onOff, Date when) throws RemoteException, MXException
	{
		MboRemote clone = onOff.getThisMboSet().add();
		copyPosition(onOff, clone);
		// add() gives a record under an ASSET owner that asset's id
		clone.setValueNull("assetid", 11L);
		clone.setValue("ontime", when, 11L);
		return clone;
	}

	/**
	 * Under a parent whose build is linear, the positions are numbered. The records that sit under
	 * the same parent at the given time with a higher position number than onOff's are renumbered
	 * by the given amount (-1 closes the gap that a deleted record leaves). Nothing changes under
	 * a parent that is not linear, or where a position is not a number.
	 */
	public static void bumpLinearPositions(PlusASAOnOff onOff, Date when, int by) throws RemoteException, MXException
	{
		// Nothing changes when there is no time, no parent, or a parent that is not linear at that
		// time.
		if (when == null || onOff.isNull("parentassetid") || !parentIsLinear(onOff, when))
			return;
		int position;
		try
		{
			// Blanks around the number are ignored. A position that is not a number leaves every
			// sibling as it is.
			position = Integer.parseInt(onOff.getString("position").trim());
		} catch (NumberFormatException e)
		{
			return;
		}

		// Siblings are matched on the parent only, not on lcn or alc. onOff itself is left out.
		SqlFormat sqf = new SqlFormat(onOff, "parentassetid = :parentassetid and plusasaonoffid != :plusasaonoffid and ontime <= :1 and (offtime is null or offtime > :2)");
		sqf.setTimestamp(1, when);
		sqf.setTimestamp(2, when);
		MboSetRemote siblingSet = MXServer.getMXServer().getMboSet("PLUSASAONOFF", onOff.getUserInfo());
		siblingSet.setWhere(sqf.format());
		siblingSet.reset();
		for (MboRemote sibling = siblingSet.moveFirst(); sibling != null; sibling = siblingSet.moveNext())
		{
			try
			{
				int siblingPosition = Integer.parseInt(sibling.getString("position").trim());
				// E.g. onOff at position 2 with by = -1: siblings at 3 and 4 become 2 and 3, and 1
				// stays.
				if (siblingPosition > position)
					sibling.setValue("position", Integer.toString(siblingPosition + by), 11L);
			} catch (NumberFormatException e)
			{
				// not a numbered position
			}
		}
		// Saved in the sibling set, apart from onOff's set.
		siblingSet.save();
	}

	/**
	 * Closes the records of the set at the given time, deleting those that start at or after it,
	 * and saves the set.
	 */
	private static void close(MboSetRemote saOnOffSet, Date when) throws RemoteException, MXException
	{
		for (MboRemote saOnOff = saOnOffSet.moveFirst(); saOnOff != null; saOnOff = saOnOffSet.moveNext())
		{
			// A null ontime counts as before when. A record starting at or after when is deleted,
			// because it would be left with an off time not after its on time.
			if (saOnOff.isNull("ontime") || saOnOff.getDate("ontime").before(when))
				saOnOff.setValue("offtime", when, 11L);
			else
				saOnOff.delete(MboConstants.NOACCESSCHECK);
		}
		saOnOffSet.save();
	}

	/**
	 * The where clause that finds the records of the position of saOnOff: same parent, lcn and alc,
	 * and same position under a linear parent.
	 */
	private static String positionWhere(MboRemote saOnOff, Date when) throws RemoteException, MXException
	{
		String where = "parentassetid = :parentassetid and lcn = :lcn and alc = :alc";
		// Linearity is taken at the given time, so the same record can match a different where
		// clause at another time.
		if (parentIsLinear(saOnOff, when))
			where += " and position = :position";
		return where;
	}

	/**
	 * Whether the record of the parent asset at the given time has a linear build.
	 */
	private static boolean parentIsLinear(MboRemote saOnOff, Date when) throws RemoteException, MXException
	{
		SqlFormat sqf = new SqlFormat(saOnOff, "assetid = :parentassetid and ontime <= :1 and (offtime is null or offtime > :2)");
		sqf.setTimestamp(1, when);
		sqf.setTimestamp(2, when);
		MboSetRemote parentSet = MXServer.getMXServer().getMboSet("PLUSASAONOFF", saOnOff.getUserInfo());
		parentSet.setWhere(sqf.format());
		parentSet.reset();
		MboRemote parent = parentSet.getMbo(0);
		// No parent record at that time counts as not linear.
		return parent != null && ((PlusASAOnOffRemote) parent).isLinear();
	}

	/**
	 * Copies the position of one record to another: parent, lcn, alc, position, label, name,
	 * build, the non-serialized flag and the org and site.
	 */
	private static void copyPosition(MboRemote from, MboRemote to) throws RemoteException, MXException
	{
		long flags = 11L;
		to.setValue("parentassetid", from.getLong("parentassetid"), flags);
		String[] attributes = {"lcn", "alc", "position", "label", "name", "buildid", "orgid", "siteid"};
		for (int i = 0; i < attributes.length; i++)
		{
			// A null source value stays null instead of being copied as text.
			if (from.isNull(attributes[i]))
				to.setValueNull(attributes[i], flags);
			else
				to.setValue(attributes[i], from.getString(attributes[i]), flags);
		}
		to.setValue("nonserialized", from.getBoolean("nonserialized"), flags);
	}
}
