/*
 * A revision record of a model. When added, it gets the server date, draft and auto-upgrade
 * defaults, the owner model's pre-selected build and the next revision number. Its status is
 * recomputed from the draft flag and the active and inactive dates every time it is initialised.
 * Deleting it cascades to matching PLUSACMAPPLE rows and, unless the model itself is being
 * deleted, to PLUSACMFLAG rows; undelete reverses the same cascade.
 */
package psdi.plusa.app.plusacm;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.server.MXServer;
import psdi.util.BitFlag;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class PlusACMRevision extends Mbo implements PlusACMRevisionRemote
{
	public PlusACMRevision(MboSet ms)
	throws RemoteException
	{
		super(ms);
	}

	public void init()
	throws MXException
	{
		super.init();
		try
		{
			// Status is derived on each load, so it reflects the server date at that moment.
			updateStatus();
		}
		catch (RemoteException e)
		{
			// Only in this situation because init throws MXException.
			e.printStackTrace();
			// init may only throw MXException, so the remote failure is rethrown as an application
			// exception.
			throw new MXApplicationException("system", "remoteexception");
		}
	}

	public void add()
	throws MXException, RemoteException
	{
		super.add();
		setValue("revisiondate", MXServer.getMXServer().getDate(), 11L);
		setValue("autoupgrade", true, 11L);
		setValue("autoupgradeoptout", false, 11L);
		setValue("draft", true, 11L);

		// Use the pre-selected build for the new revision.

		MboRemote owner = getOwner();

		// Only a model owner is asked for PLUSACMPARENTBUILD; under any other owner, or with no
		// build found, buildid is left untouched.
		if (owner != null && owner instanceof PlusACMModelRemote)
		{
			MboRemote build = owner.getMboSet("PLUSACMPARENTBUILD").getMbo(0);
			if (build != null)
			{
				setValue("buildid", build.getUniqueIDValue(), 11L);
			}
		}

		// Next revision number is one more than the highest existing revision
		int max = -1;
		MboSetRemote thisSet = getThisMboSet();
		for (MboRemote cmRevision=thisSet.moveFirst(); cmRevision != null; cmRevision=thisSet.moveNext())
		{
			// This new row is excluded; with no other revisions max stays -1, so the first
			// revision becomes 0, the base revision that delete protects.
			if (cmRevision.getUniqueIDValue() != this.getUniqueIDValue() && cmRevision.getInt("revision") > max)
			{
				max=cmRevision.getInt("revision");
			}
		}
		setValue("revision", max+1, 11L);
	}

	public void delete(long accessModifier)
	throws MXException, RemoteException
	{
		BitFlag bf = new BitFlag(accessModifier);
		// Revision 0 is the base and cannot be deleted unless NOACCESSCHECK is passed.
		if (!bf.isFlagSet(NOACCESSCHECK) && !isNull("revision") && getInt("revision") == 0)
			throw new MXApplicationException("plusacm", "cannotDeleteBaseRevision");

		super.delete(accessModifier);

		MboRemote cmModel = getOwner();

		if (cmModel != null && cmModel.isBasedOn("PLUSACMMODEL"))
		{
			// Matches rows on this record's revision whose ry1 is a build of the owning model.
			SqlFormat sqf = new SqlFormat(this, "revision = :revision and ry1 in (select plusacmbuildid from plusacmbuild where modelid = :1)");
			sqf.setLong(1, cmModel.getUniqueIDValue());
			getMboSet(
				"$PLUSACMAPPLE",
				"PLUSACMAPPLE",
				sqf.format()).deleteAll(accessModifier);

			// If the Model is not being deleted, as in the case of user initiated deletion of
			// a Revision, we delete all the flags for the Revision.
			if (!cmModel.toBeDeleted())
			{
				sqf = new SqlFormat(this, "revision = :revision and buildid in (select plusacmbuildid from plusacmbuild where modelid = :1)");
				sqf.setLong(1, cmModel.getUniqueIDValue());
				getMboSet("$PLUSACMFLAG", "PLUSACMFLAG",
					sqf.format()).deleteAll(accessModifier);
			}
		}
	}

	public void undelete()
	throws MXException, RemoteException
	{
		super.undelete();

		MboRemote cmModel = getOwner();

		if (cmModel != null && cmModel.isBasedOn("PLUSACMMODEL"))
		{
			SqlFormat sqf = new SqlFormat(this, "revision = :revision and ry1 in (select plusacmbuildid from plusacmbuild where modelid = :1)");
			sqf.setLong(1, cmModel.getUniqueIDValue());
			getMboSet("$PLUSACMAPPLE", "PLUSACMAPPLE", sqf.format()).undeleteAll();

			// Uses the same condition as delete, so undelete restores exactly the rows delete
			// removed.
			if (!cmModel.toBeDeleted())
			{
				sqf = new SqlFormat(this, "revision = :revision and buildid in (select plusacmbuildid from plusacmbuild where modelid = :1)");
				sqf.setLong(1, cmModel.getUniqueIDValue());
				getMboSet("$PLUSACMFLAG", "PLUSACMFLAG", sqf.format()).undeleteAll();
			}
		}
	}

	/**
	 * Checks run in order, so draft wins over dates, then a future activedate gives PENDING before
	 * inactivedate is looked at; for example, an activedate of tomorrow with a past inactivedate
	 * still yields PENDING.
	 */
	public void updateStatus()
	throws RemoteException, MXException
	{
		Date currentDate = MXServer.getMXServer().getDate();
		String internalStatus;
		if (toBeAdded())
		{
			internalStatus = "DRAFT";
		}
		else if (getBoolean("draft"))
		{
			internalStatus = "DRAFT";
		}
		else if (!isNull("activedate") && currentDate.before(getDate("activedate")))
		{
			internalStatus = "PENDING";
		}
		else if (!isNull("inactivedate") && !currentDate.before(getDate("inactivedate")))
		{
			internalStatus = "INACTIVE";
		}
		else
		{
			internalStatus = "ACTIVE";
		}
		// Stores the default external value for the chosen internal status code.
		setValue("status", getTranslator().toExternalDefaultValue("PLUSACMREVSTATUS", internalStatus, this), 11L);
	}
}
