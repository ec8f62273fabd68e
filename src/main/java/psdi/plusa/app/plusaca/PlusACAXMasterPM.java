/*
 * Keeps one link between a catalog and a master PM. Its owner fills the keys: a PLUSACMXCAT owner
 * supplies builditemid on init, and a catalog or MASTERPM owner supplies catid or masterpmid on
 * add. delete may first ask an interactive user to confirm, then sets the related PM records to
 * inactive after a checkpoint and marks PLUSACMAPPLE rows. The associatedPMs field carries those
 * PM records from delete to undelete, which rolls them back to their checkpoints and restores the
 * same PLUSACMAPPLE rows.
 */
package psdi.plusa.app.plusaca;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValueInfo;
import psdi.mbo.SqlFormat;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.BitFlag;
import psdi.util.MXApplicationYesNoCancelException;
import psdi.util.MXException;

public class PlusACAXMasterPM extends Mbo implements PlusACAXMasterPMRemote
{
	/**
	 * Null until delete runs on this object; undelete reads it to roll the PMs back.
	 */
	private MboSetRemote associatedPMs;

	public PlusACAXMasterPM(MboSet ms) throws RemoteException
	{
		super(ms);
	}

	public void init() throws MXException
	{
		super.init();

		MboRemote owner = this.getOwner();

		try {
			// builditemid is refreshed from the PLUSACMXCAT owner each time the record is
			// initialized.
			if (owner != null && owner.isBasedOn("PLUSACMXCAT"))
				this.setValue("builditemid", owner.getLong("builditemid"), NOACCESSCHECK);
		}
		catch (RemoteException ex) {
			ex.printStackTrace();
		}
	}

	public void add() throws MXException, RemoteException
	{
		super.add();
		MboRemote owner = this.getOwner();

		// A catalog owner fills catid and a MASTERPM owner fills masterpmid, each from the owner's
		// unique id.
		if (owner.isBasedOn("PLUSACACAT"))
			this.setValue("catid", owner.getUniqueIDValue(), NOACCESSCHECK);
		else if (owner.isBasedOn("MASTERPM"))
			this.setValue("masterpmid", owner.getUniqueIDValue(), NOACCESSCHECK);
	}

	/* (non-Javadoc)
	 * @see psdi.mbo.Mbo#skipCopyField(psdi.mbo.MboValueInfo)
	 */
	protected boolean skipCopyField(MboValueInfo mvi) throws RemoteException, MXException
	{
		// Skipping catid on copy lets add set it from the new catalog when PlusACACat.duplicate
		// copies these links.
		if (mvi.getName().equalsIgnoreCase("catid"))
			return true;

		return super.skipCopyField(mvi);
	}

	public void delete(long accessModifier) throws MXException, RemoteException
	{
		BitFlag accessFlag = new BitFlag(accessModifier);
		// There is no prompt for records being added or when NOACCESSCHECK is set, as in the
		// cascade from PlusACACat.delete.
		if (!accessFlag.isFlagSet(NOACCESSCHECK) && !this.toBeAdded())
		{
			UserInfo userInfo = this.getUserInfo();
			if (userInfo.isInteractive())
			{
				int userInput = MXApplicationYesNoCancelException.getUserInput("deletePlusACAXMasterPM", MXServer.getMXServer(), userInfo);
				switch (userInput)
				{
				case -1:
					// no answer yet: ask the user to confirm
					MXApplicationYesNoCancelException ex = new MXApplicationYesNoCancelException("deletePlusACAXMasterPM", "plusaca", "deletePlusACAXMasterPM");
					throw ex;
				// For answer 4 the delete stops here, before any PM or PLUSACMAPPLE row is touched
				// and before the record is marked.
				case 4:
					return;
				default:
					break;
				}
			}
		}

		// Selects PMs with this link's master PM number whose asset belongs to this catalog.
		this.associatedPMs = getMboSet("$PM", "PM", "masterpm = :masterpmnum and " +
				"assetnum in (select assetnum from asset where plusacatid = :catid)");
		for (MboRemote pm = this.associatedPMs.moveFirst(); pm != null; pm = this.associatedPMs.moveNext())
		{
			// The checkpoint comes before the status change so that undelete can return each PM to
			// its earlier state.
			pm.startCheckpoint();
			// The status is the external value that the PMSTATUS domain maps to the internal value
			// INACTIVE.
			pm.setValue("status",
					this.getTranslator().toExternalDefaultValue("PMSTATUS", "INACTIVE", pm));
		}

		MboRemote owner = this.getOwner();
		// PLUSACMAPPLE rows are left alone only when the owner is a MASTERPM that is itself being
		// deleted.
		if (owner == null || !owner.isBasedOn("MASTERPM") || !owner.toBeDeleted())
		{
			SqlFormat sqf = new SqlFormat(this,
					"appletype in (:1,:2,:3) and ry2 = :catid and ry3 = :masterpmid");
			sqf.setObject(1, "PLUSACMAPPLE", "APPLETYPE", "C1");
			sqf.setObject(2, "PLUSACMAPPLE", "APPLETYPE", "C2");
			sqf.setObject(3, "PLUSACMAPPLE", "APPLETYPE", "C3");
			MboSetRemote cmApple = this.getMboSet("$PLUSACMAPPLE", "PLUSACMAPPLE", sqf.format());
			cmApple.deleteAll(accessModifier);
		}

		// The record is marked last, so a prompt thrown above leaves it unmarked.
		super.delete(accessModifier);
	}

	public void undelete() throws MXException, RemoteException
	{
		super.undelete();

		// associatedPMs is only set when delete ran in this session, so it may still be null here.
		if (this.associatedPMs != null)
			for (MboRemote pm = this.associatedPMs.moveFirst(); pm != null; pm = this.associatedPMs.moveNext())
				pm.rollbackToCheckpoint();

		// Restores the PLUSACMAPPLE rows under the same condition that delete used, whatever the
		// owner.
		SqlFormat sqf = new SqlFormat(this,
				"appletype in (:1,:2,:3) and ry2 = :catid and ry3 = :masterpmid");
		sqf.setObject(1, "PLUSACMAPPLE", "APPLETYPE", "C1");
		sqf.setObject(2, "PLUSACMAPPLE", "APPLETYPE", "C2");
		sqf.setObject(3, "PLUSACMAPPLE", "APPLETYPE", "C3");
		MboSetRemote cmApple = this.getMboSet("$PLUSACMAPPLE", "PLUSACMAPPLE", sqf.format());
		cmApple.undeleteAll();
	}
}
