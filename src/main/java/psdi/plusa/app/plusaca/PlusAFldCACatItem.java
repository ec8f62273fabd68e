/*
 * Field class for the item on a CA category row. It binds a lookup into PLUSACACAT only when the
 * owning row is an asset or new-asset object. Its validate method is empty, so any value is
 * accepted either way.
 */
package psdi.plusa.app.plusaca;

import java.rmi.RemoteException;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboRemote;
import psdi.mbo.MboValue;
import psdi.plusa.app.asset.PlusAAssetRemote;
import psdi.plusa.app.plusanewas.PlusANewAssetRemote;
import psdi.util.MXException;

public class PlusAFldCACatItem extends MAXTableDomain {

	public PlusAFldCACatItem(MboValue mbv) {
		super(mbv);

		boolean isOwnedbyAsset = true;

		// With no owner, or an owner of any other type, no relationship or key map is set up. The
		// field then has no lookup to the category table.
		MboRemote owner = mbv.getMbo().getOwner();
		if ((owner == null)
				|| (!(owner instanceof PlusAAssetRemote) && !(owner instanceof PlusANewAssetRemote))) {
			isOwnedbyAsset = false;
		}

		// The relation matches on plusacacatid, so the item is read from the category the asset
		// points to.
		if (isOwnedbyAsset) {
			setRelationship("PLUSACACAT", "plusacacatid = :plusacacatid");

			final String[] target = { "item" };
			final String[] source = { "item" };
			setLookupKeyMapInOrder(target, source);
		}
	}

	public void validate() throws MXException, RemoteException {
		// No validation is done for this field
	}
}
