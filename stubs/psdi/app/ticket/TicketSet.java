/*
 * Stand-in for the host framework's class TicketSet: the set of tickets; its rows are Ticket.
 */
package psdi.app.ticket;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class TicketSet extends MboSet implements TicketSetRemote
{
	public TicketSet(MboServerInterface ms) throws MXException, RemoteException
	{
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
	{
		return new Ticket(ms);
	}
}
