/*
 * Stand-in for the host framework's class IncidentSet: the set of incident tickets; its rows are
 * Incident.
 */
package psdi.app.ticket;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class IncidentSet extends TicketSet implements IncidentSetRemote
{
	public IncidentSet(MboServerInterface ms) throws MXException, RemoteException
	{
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
	{
		return new Incident(ms);
	}
}
