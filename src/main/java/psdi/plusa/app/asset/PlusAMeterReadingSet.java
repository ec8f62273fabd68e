/*
 * Meter reading set whose rows are PlusAMeterReading, so the owner-dependent reading logic applies
 * to every reading loaded through this set.
 */
package psdi.plusa.app.asset;

import java.rmi.RemoteException;

import psdi.app.asset.MeterReadingSet;
import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class PlusAMeterReadingSet extends MeterReadingSet
    implements PlusAMeterReadingSetRemote
{
    public PlusAMeterReadingSet(MboServerInterface ms)
        throws MXException, RemoteException
    {
        super(ms);
    }

    /**
     * Factory used by the set for each row it creates; every row, new or loaded, is a
     * PlusAMeterReading.
     */
    protected Mbo getMboInstance(MboSet ms)
        throws MXException, RemoteException
    {
        return new PlusAMeterReading(ms);
    }
}
