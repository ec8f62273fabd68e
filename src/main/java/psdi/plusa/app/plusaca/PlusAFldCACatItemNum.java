/*
 * Field class for the item number on a CA category row. It resolves the number through the ITEM
 * relation on itemid and lists only rotating items. It keeps the last good itemid so a failed
 * validation can put it back. After a change, it copies the new number, or null, onto every ASSET
 * row that refers to this category.
 */
package psdi.plusa.app.plusaca;

import java.rmi.RemoteException;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.Mbo;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.util.MXException;

public class PlusAFldCACatItemNum extends MAXTableDomain {
	/**
	 * Holds the itemid last loaded or accepted. Zero means none, which validate treats as "set
	 * itemid to null" when it rolls back.
	 */
	private long previousItemID = 0;

	public PlusAFldCACatItemNum(MboValue mbv) {
		super(mbv);

		setRelationship("ITEM", "itemid = :itemid");
		setListCriteria("rotating = :yes");

		final String[] target = { "itemid", "itemnum" };
		final String[] source = { "itemid", "itemnum" };
		setLookupKeyMapInOrder(target, source);
	}

	public void initValue() throws MXException, RemoteException {
		super.initValue();

		Mbo thisMbo = getMboValue().getMbo();
		if (!thisMbo.isNull("itemid")) {
			// The ID is recorded before the display value is filled, so a later failed edit can
			// roll back to it.
			previousItemID = thisMbo.getLong("itemid");

			MboSetRemote itemSet = thisMbo.getMboSet("ITEM");
			MboRemote item = itemSet.getMbo(0);

			if (item != null) {
				getMboValue().setValue(item.getString("itemnum"), 11L);
			}
		}
	}

	public void validate() throws MXException, RemoteException {
		try {
			super.validate();
		} catch (MXException me) {
			// Restore the previous item id before rethrowing
			if (previousItemID == 0) {
				// If the row started with no item, rollback nulls itemid rather than writing zero.
				getMboValue().getMbo().setValueNull("itemid", 11L);
			} else {
				getMboValue().getMbo().setValue("itemid", previousItemID,
						11L);
			}

			throw me;
		}
	}

	public void action() throws MXException, RemoteException {
		super.action();

		MboValue mbv = getMboValue();
		Mbo thisMbo = mbv.getMbo();
		MboRemote asset;
		String itemNum = null;

		if (mbv.isNull()) {
			thisMbo.setValueNull("itemid", MboConstants.NOACCESSCHECK);
		} else {
			itemNum = mbv.getString();
		}

		// The itemid after this change becomes the new rollback point. A null itemid reads back as
		// zero here, so the next rollback would null it.
		previousItemID = thisMbo.getLong("itemid");

		// The ad hoc $ASSET set selects ASSET rows whose plusacatid equals this category row's
		// plusacacatid.
		String relate = "plusacatid = :plusacacatid";
		MboSetRemote assetSet = thisMbo.getMboSet("$ASSET", "ASSET", relate);
		asset = assetSet.moveFirst();

		while (asset != null) {
			// itemNum is still null when the field was cleared, so each linked asset's itemnum is
			// cleared too.
			asset.setValue("itemnum", itemNum, 11L);
			asset = assetSet.moveNext();
		}
	}
}
