/*
 * Field class for the category item on a category-to-master-PM row. It looks up PLUSACACAT and
 * maps the category's plusacacatid into catid. It rejects a second row in the same set with the
 * same catid and masterpmid, and it nulls catid when the item is cleared.
 */
package psdi.plusa.app.plusaca;

import java.rmi.RemoteException;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.Mbo;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class PlusAFldCAXMasterPMItem extends MAXTableDomain {

	public PlusAFldCAXMasterPMItem(MboValue mbv) {
		super(mbv);

		setRelationship("PLUSACACAT", "plusacacatid = :catid");
		setListCriteria("1=1");

		// The two arrays are paired by position: target catid takes source plusacacatid, and item
		// takes item.
		String[] target = { "catid", "item" };
		String[] source = { "plusacacatid", "item" };
		setLookupKeyMapInOrder(target, source);
	}

	public void initValue() throws MXException, RemoteException {
		super.initValue();

		MboValue mbv = getMboValue();
		Mbo thisMbo = mbv.getMbo();

		// The item is shown from the related category, so a row with no catid or a missing
		// category keeps whatever value the parent set.
		if (!thisMbo.isNull("catid")) {
			MboSetRemote caCatSet = thisMbo.getMboSet("PLUSACACAT");
			MboRemote caCat = caCatSet.getMbo(0);

			if (caCat != null) {
				mbv.setValue(caCat.getString("item"), MboConstants.NOACCESSCHECK);
			}

		}
	}

	public void validate() throws MXException, RemoteException {
		super.validate();

		MboValue mbv = getMboValue();
		if (mbv.isNull()) {
			return;
		}

		MboRemote thisMbo = mbv.getMbo();
		MboSetRemote thisSet = thisMbo.getThisMboSet();

		// Reject a second row with the same category and master PM
		for (MboRemote mbo = thisSet.moveFirst(); mbo != null; mbo = thisSet
				.moveNext()) {
			if ((mbo.getLong("catid") == thisMbo.getLong("catid"))
					&& (mbo.getLong("masterpmid") == thisMbo
							.getLong("masterpmid"))
					&& (mbo.getUniqueIDValue() != thisMbo.getUniqueIDValue())) {
				String[] params = { mbv.getName() + "=" + mbv.getString() };
				throw new MXApplicationException("system", "duplicatekey",
						params);
			}
		}
	}

	public void action() throws MXException, RemoteException {
		super.action();

		MboValue mbv = getMboValue();

		// Without this, a cleared item would leave catid pointing at the old category.
		if (mbv.isNull()) {
			mbv.getMbo().setValueNull("catid", MboConstants.NOACCESSCHECK);
		}
	}
}
