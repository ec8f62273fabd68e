/*
 * Remote type for the PLUSACM ticket, declaring nothing beyond TicketRemote.
 */
package psdi.plusa.app.ticket;

import psdi.app.ticket.TicketRemote;

public interface PlusACMRemote extends TicketRemote
{
}
