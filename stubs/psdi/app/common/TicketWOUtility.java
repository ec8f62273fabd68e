/*
 * Stand-in for the host framework's class TicketWOUtility: turns a ticket class as stored into
 * its internal TKCLASS value.
 */
package psdi.app.common;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.util.MXException;

public class TicketWOUtility
{
	public static String getInternalTicketClass(Mbo mbo, String ticketClass) throws MXException, RemoteException
	{
		if (ticketClass == null || ticketClass.equals(""))
			return null;
		return mbo.getTranslator().toInternalString("TKCLASS", ticketClass, mbo);
	}
}
