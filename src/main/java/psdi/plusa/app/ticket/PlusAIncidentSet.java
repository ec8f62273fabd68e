/*
 * Incident set whose records are built as PlusAIncident, so incidents added or changed through it
 * get that class's owner and asset handling.
 */
package psdi.plusa.app.ticket;

import java.rmi.RemoteException;

import psdi.app.ticket.IncidentSet;
import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class PlusAIncidentSet extends IncidentSet
    implements PlusAIncidentSetRemote
{

    public PlusAIncidentSet(MboServerInterface ms)
        throws MXException, RemoteException
    {
        super(ms);
    }

    /**
     * Every record loaded or added through this set is created as a PlusAIncident.
     */
    protected Mbo getMboInstance(MboSet ms)
        throws MXException, RemoteException
    {
        return new PlusAIncident(ms);
    }
}
