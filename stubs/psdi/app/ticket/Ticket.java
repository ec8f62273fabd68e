/*
 * Stand-in for the host framework's class Ticket: a service ticket (object TICKET); the core Mbo
 * behaviour (init, add, save, delete, generateAutoKey) is all it adds here.
 */
package psdi.app.ticket;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class Ticket extends Mbo implements TicketRemote
{
	public Ticket(MboSet ms) throws MXException, RemoteException
	{
		super(ms);
	}
}
