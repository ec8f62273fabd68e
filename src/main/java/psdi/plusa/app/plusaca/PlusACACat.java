/*
 * Keeps a catalog record that ties a part and optional revision to serial ranges, master PM links
 * and PLUSACMXCAT cross-references, and guards edits and deletes. Loading and validation keep two
 * fields in step: part is locked once a PLUSACMCONFIG row refers to the record, and item is
 * rebuilt from part and rev. Deletion is checked first in canDelete, then cascaded by delete to
 * child and related rows without further prompts. Saving re-checks every serial range expression
 * when the serial format changed. Other methods create a matching ITEM record or ask the database
 * whether the catalog feeds an end-item build.
 */
package psdi.plusa.app.plusaca;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXSystemException;

public class PlusACACat extends Mbo implements PlusACACatRemote
{
	public PlusACACat(MboSet ms) throws RemoteException
	{
		super(ms);
	}

	/* (non-Javadoc)
	 * @see psdi.mbo.Mbo#init()
	 */
	public void init() throws MXException
	{
		super.init();

		// Owned records skip the part lock, so the lock applies only when the catalog is loaded as
		// a top-level set.
		if (getOwner() != null)
			return;

		// A record still being added has no id that a PLUSACMCONFIG row could reference, so the
		// lookup is skipped.
		if (!toBeAdded())
		{
			try {
				// getMbo(0) is null on an empty set, so a single matching row is enough to lock
				// part.
				MboRemote cmConfig = getMboSet("$PLUSACMCONFIG", "PLUSACMCONFIG", "catid = :plusacacatid").getMbo(0);
				if (cmConfig != null)
				{
					// part is referenced by a CM configuration, so lock the field
					this.setFieldFlag("part", READONLY, true);
				}
			}
			catch (RemoteException ex) {
				ex.printStackTrace();
				// init may only throw MXException, so the RemoteException is rethrown as an
				// application error.
				throw new MXApplicationException("system", "remoteexception");
				}
		}
	}

	/* (non-Javadoc)
	 * @see psdi.mbo.Mbo#validateAttributes()
	 */
	public Hashtable validateAttributes() throws RemoteException
	{
		try {
			// Example: part "A100" with rev "B" gives item "A100 [B]"; with rev null, item is just
			// "A100".
			String item = this.getString("part");
			if (!this.isNull("rev"))
				item += " [" + this.getString("rev") + "]";

			// item is set before super.validateAttributes runs, so the derived value is in place
			// when the base validation checks the record.
			this.setValue("item", item, 11L);
		}
		catch (MXException ex) {
			ex.printStackTrace();
		}

		return super.validateAttributes();
	}

	public void canDelete() throws MXException, RemoteException
	{
		super.canDelete();

		// Any ASSET row whose plusacatid equals this catalog's id blocks the delete.
		MboRemote asset = this.getMboSet("$ASSET", "ASSET", "plusacatid = :plusacacatid").getMbo(0);
		if (asset != null)
			throw new MXApplicationException("plusaca", "assetExists");

		MboRemote owner = this.getOwner();
		// When the owner is a PLUSACMCONFIG record, the configuration check is skipped, so a
		// delete started from that owner is allowed.
		if (owner == null || !owner.isBasedOn("PLUSACMCONFIG"))
		{
			MboRemote cmConfig = this.getMboSet("$PLUSACMCONFIG", "PLUSACMCONFIG", "catid = :plusacacatid").getMbo(0);
			if (cmConfig != null)
				throw new MXApplicationException("plusaca", "cmConfigExists");
		}
	}

	public void delete(long accessModifier) throws MXException, RemoteException
	{
		// The catalog is marked first, then every dependent set is marked in the steps below.
		super.delete(accessModifier);

		MboRemote owner = this.getOwner();
		String whereClause = "catid = :plusacacatid";
		// Example: when deleting under a PLUSACMCONFIG whose own owner is a PLUSACMBUILD being
		// deleted with modelid 42, cross-references whose build item belongs to model 42 are left
		// out of this delete.
		if (owner != null && owner.isBasedOn("PLUSACMCONFIG"))
		{
			MboRemote cmBuild = owner.getOwner();
			if (cmBuild != null && cmBuild.isBasedOn("PLUSACMBUILD") && cmBuild.toBeDeleted())
				whereClause += " and builditemid not in (select plusacmbuilditemid from plusacmbuilditem where " +
						"modelid = " + cmBuild.getLong("modelid") + ")";
		}

		// NOACCESSCHECK is OR-ed into the caller's modifier, so PlusACAXMasterPM.delete later sees
		// the flag and asks no question.
		this.getMboSet("$PLUSACMXCAT", "PLUSACMXCAT", whereClause).deleteAll(NOACCESSCHECK | accessModifier);

		// The NOACCESSCHECK flag is added so the child deletes go ahead without asking the user again.
		MboSetRemote plusAcaCatSRSet = this.getMboSet(PlusACACatSetRemote.PLUSACACATSR);
		plusAcaCatSRSet.deleteAll(NOACCESSCHECK | accessModifier);

		MboSetRemote xMasterPMSet = this.getMboSet(PlusACACatSetRemote.PLUSACAXMASTERPM);
		xMasterPMSet.deleteAll(NOACCESSCHECK | accessModifier);

		// Two appletype values match the catalog in rx2 or ry2, six match it in ry2 only;
		// setObject binds each value as an APPLETYPE of PLUSACMAPPLE.
		SqlFormat sqf = new SqlFormat(this,
				"(appletype in (:1,:2) and (rx2 = :plusacacatid or ry2 = :plusacacatid)) or " +
				"(appletype in (:3,:4,:5,:6,:7,:8) and ry2 = :plusacacatid)");
		sqf.setObject(1, "PLUSACMAPPLE", "APPLETYPE", "H2");
		sqf.setObject(2, "PLUSACMAPPLE", "APPLETYPE", "H3");
		sqf.setObject(3, "PLUSACMAPPLE", "APPLETYPE", "H1");
		sqf.setObject(4, "PLUSACMAPPLE", "APPLETYPE", "HO");
		sqf.setObject(5, "PLUSACMAPPLE", "APPLETYPE", "HN");
		sqf.setObject(6, "PLUSACMAPPLE", "APPLETYPE", "C1");
		sqf.setObject(7, "PLUSACMAPPLE", "APPLETYPE", "C2");
		sqf.setObject(8, "PLUSACMAPPLE", "APPLETYPE", "C3");
		MboSetRemote cmApple = this.getMboSet("$PLUSACMAPPLE","PLUSACMAPPLE", sqf.format());
		cmApple.deleteAll(NOACCESSCHECK | accessModifier);
	}

	/* (non-Javadoc)
	 * @see psdi.mbo.MboRemote#duplicate()
	 */
	public MboRemote duplicate() throws MXException, RemoteException
	{
		// copy() makes the new catalog; each child set is then copied into the copy's own
		// relationship, where the children's add sets catid from their new owner.
		MboRemote caCatCopy = this.copy();

		MboSetRemote serialRangesSet = this.getMboSet(PlusACACatSetRemote.PLUSACACATSR);
		serialRangesSet.copy(caCatCopy.getMboSet(PlusACACatSetRemote.PLUSACACATSR));

		MboSetRemote caCatXMasterPMSet = this.getMboSet(PlusACACatSetRemote.PLUSACAXMASTERPM);
		caCatXMasterPMSet.copy(caCatCopy.getMboSet(PlusACACatSetRemote.PLUSACAXMASTERPM));

		return caCatCopy;
	}

	protected void save() throws MXException, RemoteException
	{
		// super.save runs first; an invalid expression found after it throws and stops the save.
		super.save();
		if (this.isModified("serialformat"))
		{
			MboSetRemote caCatSRSet = this.getMboSet(PlusACACatSetRemote.PLUSACACATSR);
			for (MboRemote caCatSR = caCatSRSet.moveFirst(); caCatSR != null; caCatSR = caCatSRSet.moveNext())
			{
				// Ranges marked for deletion are not checked, so removing a bad range together
				// with a format change still saves.
				if (!caCatSR.toBeDeleted())
					((PlusACACatSRRemote) caCatSR).validateSRExpression();
			}
		}
	}

	public void addToItemMaster() throws RemoteException, MXException
	{
		/* Duplicate item is not allowed */
		if (this.getMboSet("$EXISTING_ITEM", PlusACACatSetRemote.ITEM,
				"itemnum = :part and itemsetid = :itemsetid").getMbo(0) != null)
			throw new MXApplicationException("plusaca", "duplicateItem");

		MboSetRemote itemSet = this.getMboSet(PlusACACatSetRemote.ITEM);
		// The item is added through the ITEM relationship, so it is saved with this catalog.
		MboRemote item = itemSet.add();
		item.setValue("itemnum", this.getString("part"), 11L);
		item.setValue("description", this.getString("description"), 11L);
		item.setValue("rotating", true, 11L);

		// Copying the new itemid back links the catalog to the item just created.
		this.setValue("itemid", item.getLong("itemid"), 11L);
	}

	public boolean isEndItem() throws RemoteException, MXException
	{
		// Stays false unless the query returns a row, i.e. a PLUSACMXCAT row for this catalog
		// points to a build item whose PLUSACMBUILD row has indicator 'E'.
		boolean retVal = false;
		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {
			// The connection is taken with the user's connection key and given back with the same
			// key in finally.
			con = this.getMboServer().getDBConnection(this.getUserInfo().getConnectionKey());
			pstmt = con.prepareStatement(
				"select 1 from plusacmxcat a where a.catid = " + this.getLong("plusacacatid") +
				" and exists (select 1 from plusacmbuild where builditemid = a.builditemid and indicator = 'E')");

			rs = pstmt.executeQuery();
			if (rs.next())
				retVal = true;
		}
		catch (SQLException ex) {
			if (this.getSqlLogger().isErrorEnabled()) {
				this.getSqlLogger().error(ex);
			}
			// The SQL error code and the record identifier become the message parameters, and the
			// SQLException is kept as the cause.
			Object params[] = {new Integer(ex.getErrorCode()).toString(), this.getRecordIdentifer()};
			throw new MXSystemException("system", "sqlWithIdentifier", params, ex);
		}
		finally {
			// Close failures are ignored so that the connection below is still freed.
			try {
				if (rs != null)
					rs.close();
			}
			catch (SQLException e) {
			}
			try {
				if (pstmt != null)
					pstmt.close();
			}
			catch (SQLException e) {
			}
			// The connection is freed only if it was obtained, so a failure in getDBConnection
			// frees nothing.
			if (con != null)
				this.getMboServer().freeDBConnection(this.getUserInfo().getConnectionKey());
		}

		return retVal;
	}
}
