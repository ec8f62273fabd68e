/*
 * Asset set that creates PlusAAsset records. After the standard move defaults are applied with the
 * PARENT type, it clears the new parent on every asset that has a catalogue id.
 */
package psdi.plusa.app.asset;

import java.rmi.RemoteException;

import psdi.app.asset.AssetSet;
import psdi.app.asset.virtual.AssetMoveDfltSetRemote;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class PlusAAssetSet extends AssetSet
	implements PlusAAssetSetRemote
{
	public PlusAAssetSet(MboServerInterface ms)
		throws MXException, RemoteException
	{
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms)
		throws MXException, RemoteException
	{
		return new PlusAAsset(ms); 
	}
 
	public void applyAssetMoveDefaults(AssetMoveDfltSetRemote assetMoveDfltSet, String applytype) throws MXException, RemoteException
    {
        super.applyAssetMoveDefaults(assetMoveDfltSet, applytype);
		// The apply type is compared without regard to case; other types keep the standard
		// defaults unchanged.
		if(applytype.equalsIgnoreCase("PARENT"))
		{
			// Catalogued assets keep no new parent from the move defaults
			for(MboRemote asset = moveFirst(); asset != null; asset = moveNext())
				if(!asset.isNull("plusacatid"))
					asset.setValueNull("newparent", 11L);
		}
	}
}
