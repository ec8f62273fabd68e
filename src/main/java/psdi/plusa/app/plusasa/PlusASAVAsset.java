/*
 * Plain record class adding no behavior beyond Mbo; PlusASAVAssetSet creates its rows.
 */
package psdi.plusa.app.plusasa;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;

public class PlusASAVAsset extends Mbo implements PlusASAVAssetRemote
{
    
    public PlusASAVAsset(MboSet ms) throws RemoteException
    {
        super(ms);
    }

}
