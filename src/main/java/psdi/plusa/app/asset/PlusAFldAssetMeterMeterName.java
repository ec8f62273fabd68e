/*
 * Field class for an asset meter's meter name that narrows the selectable meters by context. The
 * constructor picks the list criteria once, from the owner. Under PLUSASAONOFF, only meters whose
 * type equals the external value of CONTINUOUS are listed. Under a saved top-level ASSET that has
 * plusacatid, only meters of any other type are listed. action runs the inherited action and then,
 * under PLUSASAONOFF, resets the roll-down source.
 */
package psdi.plusa.app.asset;

import java.rmi.RemoteException;

import psdi.app.asset.FldAssetMeterMeterName;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboValue;
import psdi.mbo.SqlFormat;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class PlusAFldAssetMeterMeterName extends FldAssetMeterMeterName
{
    public PlusAFldAssetMeterMeterName(MboValue mbv)
        throws MXException
    {
        super(mbv);       
        try
        {
            // With no owner, or an owner that matches neither case, the inherited list criteria
            // stay in force.
            MboRemote parent = getMboValue().getMbo().getOwner();
            if(parent != null)
                if(parent.isBasedOn("PLUSASAONOFF"))
                {
                    String value = getTranslator().toExternalDefaultValue("METERTYPE", "CONTINUOUS", getMboValue().getMbo());
                    // The translated type is bound as parameter 1 through SqlFormat against
                    // METER.METERTYPE rather than written into the text.
                    SqlFormat sqf = new SqlFormat("metertype = :1");
                    sqf.setObject(1, "METER", "METERTYPE", value);
                    setListCriteria(sqf.format());
                } else
                if(parent.isBasedOn("ASSET") && 
                   parent.getOwner() == null && 
                   !parent.toBeAdded() && 
                   !parent.isNull("plusacatid"))
                {
                    String value = getTranslator().toExternalDefaultValue("METERTYPE", "CONTINUOUS", getMboValue().getMbo());
                    // Same translated value as the branch above, but negated, so the saved ASSET
                    // case lists every type except CONTINUOUS.
                    SqlFormat sqf = new SqlFormat("metertype != :1");
                    sqf.setObject(1, "METER", "METERTYPE", value);
                    setListCriteria(sqf.format());
                }
        }
        catch(RemoteException re)
        {
            // A RemoteException from the owner checks is rethrown as an application error, because
            // the constructor declares only MXException.
            throw new MXApplicationException("system", "remoteexception");
        }
    }

    public void action()
        throws MXException, RemoteException
    {
        super.action();
        Mbo assetMeter = getMboValue().getMbo();
        MboRemote parent = assetMeter.getOwner();
        if(parent != null && parent.isBasedOn("PLUSASAONOFF"))
        {
            // Readings under PLUSASAONOFF get rolldownsource set to the external value of NONE on
            // every meter-name change, after the inherited action.
            String value = getTranslator().toExternalDefaultValue("ROLLDOWNSOURCE", "NONE", assetMeter);
            getMboValue("rolldownsource").setValue(value, 11L);
        }
    }
}
