/*
 * Stand-in for the host framework's class TicketRemote: the remote view of a ticket.
 */
package psdi.app.ticket;

public interface TicketRemote extends psdi.mbo.MboRemote
{
}
