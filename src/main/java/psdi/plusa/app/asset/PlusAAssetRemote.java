/*
 * Remote interface of the extended asset, which the meter, set and field classes here use to reach
 * asset behaviour such as transaction flags, end-item refresh and save and meter checks.
 */
package psdi.plusa.app.asset;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.app.asset.AssetRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

public interface PlusAAssetRemote extends AssetRemote
{

	/**
	 * Called by PlusAAssetMeter.modify the first time a meter under an on/off record changes.
	 */
	public void setCreateTran() throws RemoteException;
	public void checkCreateTran() throws RemoteException, MXException;
	public void createTran() throws RemoteException, MXException; 

	public void updateAssetCat(MboSetRemote mboset) throws RemoteException, MXException;
	public void updateRegistration() throws RemoteException, MXException; 
	public void updateAssetSerial(MboSetRemote mboset) throws RemoteException, MXException;
	public void createEmptyNextHigher(Date myDate, Long myInternalId) throws RemoteException, MXException;
	public void createEmptyNextHigher(Date myDate) throws RemoteException, MXException;

	public void updateAssetCat(long assetId, Date assetDate, String assetCat, String orgId) throws RemoteException, MXException;


	public int getRevision() throws RemoteException, MXException; 

	public void refreshIsEndItem() throws MXException, RemoteException;
	public boolean isTreeLoaded() throws RemoteException;
	public void setTreeLoaded() throws RemoteException;

	/**
	 * PlusAAssetMeterSet.canAdd reads this together with checkMeters to decide whether a new asset
	 * must be saved before meters are added.
	 */
	public boolean duringSave() throws RemoteException;
	public void setCheckMeters() throws RemoteException;
	public boolean checkMeters() throws RemoteException;

}
