package psdi.plusa.app.plusanewas;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * This is the business object class for the plusanewassetmeter object.
 * 
 * 
 */

public class PlusANewAssetMeter extends Mbo implements PlusANewAssetMeterRemote {
	/**
	 * Constructs the PlusANewAssetMeter object based on the object structure and MboSet.
	 * 
	 * @param ms
	 */
	public PlusANewAssetMeter(MboSet ms) throws RemoteException {
		super(ms);
	}

	/**
	 * Only allowed while the owning New Asset is in DRAFT; links the meter to the owner.
	 */
	public void add() throws MXException, RemoteException {
		// The owner must be a New Asset; a meter is accepted only while that owner is in DRAFT.
		PlusANewAssetRemote asset = (PlusANewAssetRemote) getOwner();
		asset.validateNewAssetStatus("DRAFT");

		super.add();
		// Access 11L lets the link to the owner be set even on a read-only field.
		setValue("NEWASSETID", getOwner().getString("PLUSANEWASSETID"), 11L);
	}

}
