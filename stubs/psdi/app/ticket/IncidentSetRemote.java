/*
 * Stand-in for the host framework's class IncidentSetRemote: the remote view of a set of incidents.
 */
package psdi.app.ticket;

public interface IncidentSetRemote extends TicketSetRemote
{
}
