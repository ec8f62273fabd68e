/*
 * Field class for the master PM number on a category-to-master-PM row. It resolves the number from
 * MASTERPM through masterpmid. It rejects a row whose masterpmid and catid pair already occurs in
 * the same set, and it clears masterpmid when the number is cleared. It mirrors the category item
 * field, which applies the same duplicate rule from the other column.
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

public class PlusAFldMasterPMNum extends MAXTableDomain {

	public PlusAFldMasterPMNum(MboValue mbv) {
		super(mbv);

		setRelationship("MASTERPM", "masterpmid = :masterpmid");

		// The key map copies masterpmid and masterpmnum from the chosen MASTERPM row into the
		// same-named columns.
		String[] target = { "masterpmid", "masterpmnum" };
		String[] source = { "masterpmid", "masterpmnum" };

		setLookupKeyMapInOrder(target, source);
	}

	public void initValue() throws MXException, RemoteException {
		super.initValue();

		Mbo thisMbo = getMboValue().getMbo();

		// The number shown is read through the relation, so it follows the master PM's current
		// masterpmnum rather than a stored copy.
		if (!thisMbo.isNull("masterpmid")) {
			MboSetRemote masterPMSet = thisMbo.getMboSet("MASTERPM");
			MboRemote masterPM = masterPMSet.getMbo(0);

			if (masterPM != null) {
				getMboValue().setValue(masterPM.getString("masterpmnum"), MboConstants.NOACCESSCHECK);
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

		// Reject a second row with the same master PM and category
		for (MboRemote mbo = thisSet.moveFirst(); mbo != null; mbo = thisSet
				.moveNext()) {
			if ((mbo.getLong("masterpmid") == thisMbo.getLong("masterpmid"))
					&& (mbo.getLong("catid") == thisMbo.getLong("catid"))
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

		// Clearing the number nulls masterpmid, so the MASTERPM relation no longer resolves to the
		// old master PM.
		if (mbv.isNull()) {
			Mbo caCatXMasterPM = mbv.getMbo();
			caCatXMasterPM.setValue("masterpmid", (String) null, MboConstants.NOACCESSCHECK);
		}
	}
}
