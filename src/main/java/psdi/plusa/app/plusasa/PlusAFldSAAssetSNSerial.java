/*
 * After each change to the serial field, asks the owning set to run updateFromSerial; the set must
 * implement PlusASAAssetSNSetRemote for the cast to succeed.
 */
package psdi.plusa.app.plusasa;

import java.rmi.RemoteException;

import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.util.MXException;

public class PlusAFldSAAssetSNSerial extends MboValueAdapter
{

    public PlusAFldSAAssetSNSerial(MboValue mbv)
    {
        super(mbv);
    }

    @Override
	public void action() throws MXException, RemoteException
    {
        super.action();
        PlusASAAssetSNSetRemote saAssetSNSet = (PlusASAAssetSNSetRemote)getMboValue().getMbo().getThisMboSet();
        saAssetSNSet.updateFromSerial();
    }
}
