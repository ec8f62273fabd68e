/*
 * Remote contract for a set that builds meter records for a given asset record.
 */
package psdi.plusa.app.plusanewas;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

public interface PlusANewAssetMeterSetRemote extends MboSetRemote
{
	public void createAssetMeters(MboRemote assetMbo) throws MXException, RemoteException;
}
