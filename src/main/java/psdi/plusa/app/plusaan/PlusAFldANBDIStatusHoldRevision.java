/*
 * Field class for the holdrevision flag on an ANBDI status record. On load it turns a null value
 * into false. For records already saved, it also finds the related asset and locks the field
 * unless that asset's plusaisenditem is true. On change, true makes revision required. False first
 * restores revision to the value captured in PlusAANBDIStatus.init and then drops the requirement.
 */
package psdi.plusa.app.plusaan;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.util.MXException;

public class PlusAFldANBDIStatusHoldRevision extends MboValueAdapter {
	public PlusAFldANBDIStatusHoldRevision(MboValue mbv) {
		super(mbv);
	}
	
	/**
	 * Defaults the field to false and makes it read-only unless the asset is
	 * selected to be uploaded.
	 */
	public void initValue() throws MXException, RemoteException {
		super.initValue();
		MboValue mbv = getMboValue();
		if (mbv.isNull())
			mbv.setValue(false, 11L);
		Mbo anBDIStatus = mbv.getMbo();
		// New records skip the asset lookup, so the field stays editable until the record is
		// saved.
		if (!anBDIStatus.toBeAdded()) {
			// determine asset
			MboRemote asset = null;
			MboRemote owner = anBDIStatus.getOwner();
			if (owner != null) {
				// The owner, or the owner's owner, is reused as the asset only if it is an ASSET
				// whose assetid equals this record's, which saves a query.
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
			// Falls back to querying ASSET by this record's assetid.
			if (asset == null)
				asset = anBDIStatus.getMboSet("$ASSET", "ASSET",
										"assetid = :assetid").getMbo(0);

			// hold revision available only if asset selected to be
			// uploaded to PlusACM
			if (asset == null || !asset.getBoolean("plusaisenditem"))
				mbv.setFlag(MboConstants.READONLY, true);
		}
	}
	
	public void action() throws MXException, RemoteException {
		super.action();
		MboValue mbv = getMboValue();
		Mbo anBDIStatus = mbv.getMbo();
		if (mbv.getBoolean()) {
			anBDIStatus.setFieldFlag("revision", MboConstants.REQUIRED, true);
		}
		else {
			((PlusAANBDIStatus) anBDIStatus).resetRevision();
			anBDIStatus.setFieldFlag("revision", MboConstants.REQUIRED, false);
		}
	}
}
