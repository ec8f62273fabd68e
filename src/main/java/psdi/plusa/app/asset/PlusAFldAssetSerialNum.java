/*
 * Serial-number field for an asset that checks the entered value against a format, but only for
 * assets with plusacatid.
 */
package psdi.plusa.app.asset;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.plusa.util.PlusACMSerial;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class PlusAFldAssetSerialNum extends MboValueAdapter
{
    public PlusAFldAssetSerialNum(MboValue mbv)
    {
        super(mbv);
    }
    
    public void validate()
        throws MXException, RemoteException
    {
        super.validate();
        MboValue mbv = getMboValue();
        // An empty serial number, or an asset without plusacatid, passes without a format check.
        if(mbv.isNull())
            return;
        Mbo asset = mbv.getMbo();
        if(asset.isNull("plusacatid"))
            return;
        // The first PLUSACACAT row and the entered value go to PlusACMSerial.validateSerial. On
        // failure, the error message carries that row's serialformat.
        MboRemote caCat = asset.getMboSet("PLUSACACAT").getMbo(0);        
        if(!PlusACMSerial.validateSerial(caCat, mbv.getString()))
            throw new MXApplicationException("plusaasset", "invalidSerialNum", new Object[] {caCat.getString("serialformat")});
        else
            return;
    }   
}
