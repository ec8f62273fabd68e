/*
 * Meter set that creates PlusAAssetMeter records and relaxes the standard add check, so meters can
 * still be added under an on/off record.
 */
package psdi.plusa.app.asset;

import java.rmi.RemoteException;

import psdi.app.asset.AssetMeterSet;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class PlusAAssetMeterSet extends AssetMeterSet
	implements PlusAAssetMeterSetRemote
{
	public PlusAAssetMeterSet(MboServerInterface ms)
		throws MXException, RemoteException
	{
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms)
		throws MXException, RemoteException
	{
		return new PlusAAssetMeter(ms);
	}

	public void canAdd()
		throws MXException
	{
		try
		{
			MboRemote owner = this.getOwner();
			try
			{
				super.canAdd();
			}
			catch(MXException mxe)
			{
				// Meters may still be added under an on/off record
				if(!mxe.getErrorGroup().equals("asset") || !mxe.getErrorKey().equals("assetMeterNoAdd"))
					throw mxe;
				if(owner == null || !owner.isBasedOn("PLUSASAONOFF") )
					throw mxe;
			}
			// A new top-level asset that is not being saved and asks for meter checks blocks the
			// add with savecontinue when the set's first asset is that owner or is not moved. The
			// asset must then be saved before meters are added.
			if(owner != null && owner.toBeAdded() && owner.getOwner() == null && owner instanceof PlusAAssetRemote && !((PlusAAssetRemote)owner).duringSave() && ((PlusAAssetRemote)owner).checkMeters() ) 
			{
				MboRemote asset = owner.getThisMboSet().getMbo(0);
				if(asset.getUniqueIDValue() == owner.getUniqueIDValue() || !asset.getBoolean("moved"))
				throw new MXApplicationException("inventory", "savecontinue");
			}
		}
		catch (RemoteException e)
		{
			// canAdd declares only MXException, so a remote failure is turned into a system
			// remoteexception application error.
			throw new MXApplicationException("system", "remoteexception");
		}
	}
}
