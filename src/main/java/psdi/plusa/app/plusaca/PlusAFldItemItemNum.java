/*
 * Item number field that, under a CA category owner, always offers a list and lists only rotating
 * items. Under any other owner, it defers to the parent for both decisions.
 */
package psdi.plusa.app.plusaca;

import java.rmi.RemoteException;

import psdi.app.item.FldItemItemStructItemnum;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.util.MXException;

public class PlusAFldItemItemNum extends FldItemItemStructItemnum {

	public PlusAFldItemItemNum(MboValue mbv) throws MXException {
		super(mbv);
	}

	/**
	 * With a category owner the answer is true, even if the parent would report no list.
	 */
	public boolean hasList() {
		boolean hasList = false;

		MboRemote caCat = getMboValue().getMbo().getOwner();

		if ((caCat != null) && (caCat instanceof PlusACACatRemote)) {
			hasList = true;
		} else {
			hasList = super.hasList();
		}

		return hasList;
	}

	public MboSetRemote getList() throws MXException, RemoteException {
		MboSetRemote mboSetRemote = null;

		MboRemote caCat = getMboValue().getMbo().getOwner();

		if ((caCat != null) && (caCat instanceof PlusACACatRemote)) {
			// This is an ad hoc relation on ITEM with a fixed rotating filter, so the parent's
			// list criteria are not applied.
			mboSetRemote = getMboValue().getMbo().getMboSet("$PLUSACACAT_ITEM",
					"ITEM", "rotating = :yes");
		} else {
			mboSetRemote = super.getList();
		}

		return mboSetRemote;
	}
}
