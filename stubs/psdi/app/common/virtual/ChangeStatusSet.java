/*
 * Stand-in for the host framework's class ChangeStatusSet: the non-persistent set behind a
 * change-status dialog. Its row holds the new status, as-of date and memo; execute() changes the
 * status of the records it is run for (the owner's selected records, or else the owner) and saves
 * them.
 */
package psdi.app.common.virtual;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.Vector;

import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSetRemote;
import psdi.mbo.NonPersistentMboSet;
import psdi.mbo.SqlFormat;
import psdi.mbo.StatefulMboRemote;
import psdi.server.MXServer;
import psdi.util.MXException;

public class ChangeStatusSet extends NonPersistentMboSet
{
	public ChangeStatusSet(MboServerInterface ms) throws MXException, RemoteException
	{
		super(ms);
	}

	public void execute() throws MXException, RemoteException
	{
		MboRemote owner = getOwner();
		if (owner == null)
			return;
		Vector selection = owner.getThisMboSet().getSelection();
		if (selection == null || selection.isEmpty())
			execute(owner);
		else
			for (Object mbo : selection)
				execute((MboRemote)mbo);
	}

	/** Changes the status of every record of getMboIntoSet(mbo) as this set's row says, and saves them. */
	public void execute(MboRemote mbo) throws MXException, RemoteException
	{
		MboRemote change = getMbo() != null ? getMbo() : getMbo(0);
		if (change == null)
			return;
		Date asOf = change.isNull("asofdate") ? MXServer.getMXServer().getDate() : change.getDate("asofdate");
		MboSetRemote targets = getMboIntoSet(mbo);
		for (MboRemote target = targets.moveFirst(); target != null; target = targets.moveNext())
			((StatefulMboRemote)target).changeStatus(change.getString("status"), asOf, change.getString("memo"), 0L);
		targets.save();
	}

	/** The records to change for mbo: by default a set holding that record alone. */
	protected MboSetRemote getMboIntoSet(MboRemote mbo) throws MXException, RemoteException
	{
		MboSetRemote set = getMboServer().getMboSet(mbo.getName(), getUserInfo());
		String key = mbo.getUniqueIDName();
		set.setWhere(new SqlFormat(mbo, key + " = :" + key).format());
		return set;
	}
}
