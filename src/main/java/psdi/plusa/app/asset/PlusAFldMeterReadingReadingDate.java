/*
 * Reading-date field of a meter reading that calls updateTotal after a date change once a meter
 * name is present. The meter-name field applies the same rule from the other side, so either order
 * of entry triggers the recalculation.
 */
package psdi.plusa.app.asset;

import java.rmi.RemoteException;

import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.util.MXException;

public class PlusAFldMeterReadingReadingDate extends MboValueAdapter
{
    public PlusAFldMeterReadingReadingDate(MboValue mbv)
    {
        super(mbv);
    }

    public void action()
        throws MXException, RemoteException
    {
        super.action();
        MboValue mbv = getMboValue();
        PlusAMeterReading meterReading = (PlusAMeterReading)mbv.getMbo();
        if(!mbv.isNull() && !meterReading.isNull("metername"))
            meterReading.updateTotal();
    }
}
