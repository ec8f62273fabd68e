/*
 * Remote interface for the incident record; it adds no members of its own.
 */
package psdi.plusa.app.ticket;

import psdi.app.ticket.IncidentRemote;

public interface PlusAIncidentRemote extends IncidentRemote
{
}
