/*
 * Stand-in for the host framework's class FldRelatedRecKey: the key of a related record; it
 * names the application that shows the record, after the record's internal ticket class.
 */
package psdi.app.ticket;

import java.rmi.RemoteException;

import psdi.app.common.TicketWOUtility;
import psdi.mbo.Mbo;
import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.util.MXException;

public class FldRelatedRecKey extends MboValueAdapter
{
	public FldRelatedRecKey(MboValue mbv) throws MXException
	{
		super(mbv);
	}

	public String[] getAppLink() throws MXException, RemoteException
	{
		Mbo record = getMboValue().getMbo();
		String ticketClass = TicketWOUtility.getInternalTicketClass(record, record.getString("relatedrecclass"));
		return ticketClass == null ? null : new String[] {ticketClass.toLowerCase()};
	}
}
