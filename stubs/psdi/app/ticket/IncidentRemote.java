/*
 * Stand-in for the host framework's class IncidentRemote: the remote view of an incident ticket.
 */
package psdi.app.ticket;

public interface IncidentRemote extends TicketRemote
{
}
