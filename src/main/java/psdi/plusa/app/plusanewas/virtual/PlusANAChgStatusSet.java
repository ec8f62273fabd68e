/*
 * Status-change set built on ChangeStatusSet: getMboIntoSet fetches the target PLUSANEWASSET
 * record, and getMboInstance builds each row of this set as a PlusANAChgStatus.
 */
package psdi.plusa.app.plusanewas.virtual;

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

public class PlusANAChgStatusSet extends ChangeStatusSet implements
		NonPersistentMboSetRemote {

	public PlusANAChgStatusSet(MboServerInterface ms) throws MXException,
			RemoteException {
		super(ms);

	}

	protected MboSetRemote getMboIntoSet(MboRemote mbo) throws MXException,
			RemoteException {
		MboSetRemote newAssetSet = this.getMboServer().getMboSet("PLUSANEWASSET", getUserInfo());
		// The bind is filled from the passed mbo's own plusanewassetid, so the freshly fetched set
		// holds only the record with that same id.
		SqlFormat sqf = new SqlFormat(mbo,"plusanewassetid = :plusanewassetid");
		newAssetSet.setWhere(sqf.format());

		return newAssetSet;
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException {
		return new PlusANAChgStatus(ms);
	}
}
