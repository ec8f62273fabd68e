package psdi.plusa.app.plusanewas;

import java.rmi.RemoteException;

import psdi.mbo.StatefulMboRemote;
import psdi.util.MXException;

/**
 * Remote view of a new asset record, which has a status and drives meter, sub asset and asset
 * creation.
 */
public interface PlusANewAssetRemote extends StatefulMboRemote
{
	 /**
	  * Creates the meters of the new asset.
	  */
	 public void createMeters() throws MXException, RemoteException;

	/**
	 * This method creates the sub assets
	 * for the new asset.
	 * 
	 * @throws MXException
	 * @throws RemoteException
	 */
	public void createSubAssets() throws MXException, RemoteException;

	/**
	 * Validate the status of the new asset
	 * during the actions on asset moves/changes
	 * 
	 * @param strStatus
	 * @throws MXException
	 * @throws RemoteException
	 */
	public void validateNewAssetStatus(String strStatus) throws MXException, RemoteException;
	
	/**
	 * Creates the asset from this new asset record.
	 */
	public void createAsset() throws MXException, RemoteException;
	
	/**
	 * This method validates the asset to be created with the 
	 * dupeassetnum
	 * @throws RemoteException
	 * @throws MXException
	 */
	public void validateAssetCreation() throws MXException, RemoteException;

	/**
	 * This method checks if the record could match
	 * a still existing asset in ASSET table or already created
	 * in this table.
	 * @return true if a matching asset exists
	 * @throws MXException
	 * @throws RemoteException
	 */
	public boolean existInAsset() throws MXException, RemoteException;

	/**
	 * This method sets the status
	 * of this record to Duplicate
	 * @throws MXException
	 * @throws RemoteException
	 */
	public void setStatusOfDupe() throws MXException, RemoteException;
	


		
}
