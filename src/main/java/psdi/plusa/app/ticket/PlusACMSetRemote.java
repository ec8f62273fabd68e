/*
 * Remote interface for the ticket set, exposing both work order creation methods plus the
 * PLUSALOGENTRY and PLUSACACAT relationship names.
 */
package psdi.plusa.app.ticket;

import java.rmi.RemoteException;

import psdi.app.ticket.TicketSetRemote;
import psdi.util.MXException;

public interface PlusACMSetRemote extends TicketSetRemote
{
    public static final String PLUSALOGENTRY = "PLUSALOGENTRY";
    public static final String PLUSACACAT = "PLUSACACAT";
    public void createWOForLogProb()
        throws MXException, RemoteException;
    public void createWOTasksForLogProb()
        throws MXException, RemoteException;
}
