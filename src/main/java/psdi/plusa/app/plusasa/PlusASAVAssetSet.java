/*
 * MboSet whose getMboInstance makes each row a PlusASAVAsset; everything else is inherited from
 * MboSet unchanged.
 */
package psdi.plusa.app.plusasa;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class PlusASAVAssetSet extends MboSet implements PlusASAVAssetSetRemote
{
    public PlusASAVAssetSet(MboServerInterface ms) throws RemoteException
    {
        super(ms);
    }

    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new PlusASAVAsset(ms);
    }
    
}
