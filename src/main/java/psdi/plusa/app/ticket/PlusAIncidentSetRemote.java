/*
 * Remote interface for the incident set; it adds no members of its own.
 */
package psdi.plusa.app.ticket;

import psdi.app.ticket.IncidentSetRemote;

public interface PlusAIncidentSetRemote extends IncidentSetRemote
{
}
