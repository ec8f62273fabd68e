/*
 * Field class for revision on an ANBDI status record, kept in step with holdrevision. On load, a
 * saved record has the field required when holdrevision is true, and read-only unless the related
 * asset has plusaisenditem set. Validation checks a non-null revision against PLUSACMREVISION rows
 * for the owner's buildid. Any change sets holdrevision to whether revision is non-null and
 * matches the required flag to it.
 */
package psdi.plusa.app.plusaan;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.mbo.SqlFormat;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class PlusAFldANBDIStatusRevision extends MboValueAdapter {
	public PlusAFldANBDIStatusRevision(MboValue mbv) {
		super(mbv);
	}

	public void initValue() throws MXException, RemoteException {
		super.initValue();
		MboValue mbv = getMboValue();
		Mbo anBDIStatus = mbv.getMbo();
		if (!anBDIStatus.toBeAdded()) {
			if (anBDIStatus.getBoolean("holdrevision"))
				mbv.setFlag(MboConstants.REQUIRED, true);
			// determine asset
			MboRemote asset = null;
			MboRemote owner = anBDIStatus.getOwner();
			if (owner != null) {
				if (owner.isBasedOn("ASSET") &&
					owner.getLong("assetid") == anBDIStatus.getLong("assetid"))
					asset = owner;
				else {
					MboRemote ownerOwner = owner.getOwner();
					if (ownerOwner != null && ownerOwner.isBasedOn("ASSET") &&
						ownerOwner.getLong("assetid") ==
							anBDIStatus.getLong("assetid"))
						asset = ownerOwner;
				}
			}
			if (asset == null)
				asset = anBDIStatus.getMboSet("$ASSET", "ASSET",
										"assetid = :assetid").getMbo(0);

			// field available only if asset is selected to be uploaded to PlusA
			if (asset == null || !asset.getBoolean("plusaisenditem"))
				mbv.setFlag(MboConstants.READONLY, true);
		}
	}

	/**
	 * Validates that the revision exists in PlusACMRevision for the build of
	 * the owning record.
	 */
	public void validate() throws MXException, RemoteException {
		super.validate();
		MboValue mbv = getMboValue();
		MboRemote saOnOff = mbv.getMbo().getOwner();
		// Without an owner or with an empty revision, nothing is checked here.
		if (saOnOff != null && !mbv.isNull()) {
			SqlFormat sqf = new SqlFormat(saOnOff,
										  "buildid = :buildid and revision = :1");
			sqf.setLong(1, mbv.getLong());
			MboRemote cmRevision = saOnOff.getMboSet("$PLUSACMREVISION",
									 "PLUSACMREVISION", sqf.format()).getMbo(0);
			if (cmRevision == null)
				throw new MXApplicationException("plusaan", "invalidRevision");
		}
	}

	public void action() throws MXException, RemoteException {
		super.action();
		MboValue mbv = getMboValue();
		Mbo anBDIStatus = mbv.getMbo();
		if (mbv.isNull()) {
			// The 11L flags skip access check, validation and action, so holdrevision's own action
			// does not run and reset revision back.
			anBDIStatus.setValue("holdrevision", false, 11L);
			mbv.setFlag(MboConstants.REQUIRED, false);
		}
		else {
			anBDIStatus.setValue("holdrevision", true, 11L);
			mbv.setFlag(MboConstants.REQUIRED, true);
		}
	}
}
