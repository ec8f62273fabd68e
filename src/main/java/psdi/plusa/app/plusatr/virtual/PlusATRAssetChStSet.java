/*
 * Set of non-persistent status-change rows for TR assets, built on the generic status-change set.
 * It creates PlusATRAssetChSt rows and links each one to the PLUSATRASSET record with the same
 * plusatrassetid. On execute it saves itself before the inherited status change runs.
 */
package psdi.plusa.app.plusatr.virtual;

import java.rmi.RemoteException;

import psdi.app.common.virtual.ChangeStatusSet;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.NonPersistentMboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.util.MXException;

@SuppressWarnings("serial")
public class PlusATRAssetChStSet extends ChangeStatusSet implements
		NonPersistentMboSetRemote {

	public PlusATRAssetChStSet(MboServerInterface ms) throws MXException,
			RemoteException {
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException {
		return new PlusATRAssetChSt(ms);
	}

	protected MboSetRemote getMboIntoSet(MboRemote mbo) throws MXException,
			RemoteException {
		// Get the TR Asset Mboset
		MboSetRemote changeTRAssetSet = this.getMboServer().getMboSet(
				"PLUSATRASSET", getUserInfo());
		// The :plusatrassetid bind is filled from the passed row, so only the asset with that id
		// is selected.
		final SqlFormat sqf = new SqlFormat(mbo,
				"plusatrassetid = :plusatrassetid");
		changeTRAssetSet.setWhere(sqf.format());
		return changeTRAssetSet;
	}

	public void execute(MboRemote mbo) throws MXException, RemoteException {
		// Save the set, then re-select the current record before
		// running the status change
		MboSetRemote csSet = mbo.getThisMboSet();
		// The position is read before the save so that row can be selected again afterwards for
		// the inherited execute.
		int index = csSet.getCurrentPosition();
		csSet.save();
		csSet.select(index);
		super.execute(mbo);
	}
}
