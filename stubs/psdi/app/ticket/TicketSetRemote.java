/*
 * Stand-in for the host framework's class TicketSetRemote: the remote view of a set of tickets.
 */
package psdi.app.ticket;

public interface TicketSetRemote extends psdi.mbo.MboSetRemote
{
}
