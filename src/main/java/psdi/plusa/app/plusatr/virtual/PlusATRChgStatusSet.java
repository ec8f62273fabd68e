/*
 * Status-change set for TR records, built on the generic status-change set. It makes
 * PlusATRChgStatus rows and finds each row's target through a PLUSATR set filtered by the row's
 * plusatrid. It keeps the inherited execute, with no save first.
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

public class PlusATRChgStatusSet extends ChangeStatusSet implements
		NonPersistentMboSetRemote {

	public PlusATRChgStatusSet(MboServerInterface ms) throws MXException,
			RemoteException {
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException {
		return new PlusATRChgStatus(ms);
	}

	protected MboSetRemote getMboIntoSet(MboRemote mbo) throws MXException,
			RemoteException {
		// Get the TR Mboset
		MboSetRemote changeTRSet = this.getMboServer().getMboSet(
				"PLUSATR", getUserInfo());
		// The :plusatrid bind takes its value from the given row, so only PLUSATR records with
		// that id are selected.
		final SqlFormat sqf = new SqlFormat(mbo,
				"plusatrid = :plusatrid");
		changeTRSet.setWhere(sqf.format());
		return changeTRSet;
	}
}
