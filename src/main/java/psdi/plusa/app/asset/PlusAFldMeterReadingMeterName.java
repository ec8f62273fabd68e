/*
 * Meter-name field of a meter reading whose lookup and validation depend on the reading's direct
 * owner. Under a PLUSASAONOFF owner, the constructor limits the list to CONTINUOUS meters on the
 * owner's asset that have plusaanchordate set. action recomputes the reading's total once both
 * meter name and reading date are filled.
 */
package psdi.plusa.app.asset;

import java.rmi.RemoteException;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboRemote;
import psdi.mbo.MboValue;
import psdi.mbo.SqlFormat;
import psdi.plusa.app.plusasa.PlusASAOnOffRemote;
import psdi.util.MXException;

public class PlusAFldMeterReadingMeterName extends MAXTableDomain
{

    public PlusAFldMeterReadingMeterName(MboValue mbv)
    {
        super(mbv);
        // The cast ties this field to PlusAMeterReading rows. getOriginalOwner gives the direct
        // owner, not the ASSET that getOwner may report instead.
        PlusAMeterReading meterReading = (PlusAMeterReading)mbv.getMbo();
        owner = meterReading.getOriginalOwner();
        if(owner != null && (owner instanceof PlusASAOnOffRemote))
        {
            setRelationship("METER", "metername = :metername");
            SqlFormat sqf = new SqlFormat(meterReading, "metertype = :1 and metername in (select metername from assetmeter where plusaanchordate is not null and assetnum = :2)");
            try
            {
                // Both parameters are bound through SqlFormat. If translation or the owner read
                // fails, the error is printed and the list keeps the inherited criteria, since
                // setListCriteria is never reached.
                sqf.setObject(1, "METER", "METERTYPE", getTranslator().toExternalDefaultValue("METERTYPE", "CONTINUOUS", meterReading));
                sqf.setObject(2, "ASSET", "ASSETNUM", owner.getString("assetnum"));
                setListCriteria(sqf.format());
            }
            catch(RemoteException e)
            {
                e.printStackTrace();
            }
            catch(MXException e)
            {
                e.printStackTrace();
            }
        }
        setLookupKeyMapInOrder(new String[] {
            "metername"
        }, new String[] {
            "metername"
        });
    }

    public void validate()
        throws MXException, RemoteException
    {
        // The inherited validation runs only under PLUSASAONOFF; under any other owner, or none,
        // no meter-name check is made here.
        if(owner != null && owner.isBasedOn("PLUSASAONOFF"))
            super.validate();
    }

    public void action()
        throws MXException, RemoteException
    {
        super.action();
        MboValue mbv = getMboValue();
        PlusAMeterReading meterReading = (PlusAMeterReading)mbv.getMbo();
        if(!mbv.isNull() && !meterReading.isNull("readingdate"))
            meterReading.updateTotal();
    }

    /**
     * Direct owner captured in the constructor and reused by validate, so later owner changes are
     * not seen.
     */
    private MboRemote owner;
}
