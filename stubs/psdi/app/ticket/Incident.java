/*
 * Stand-in for the host framework's class Incident: a ticket of class INCIDENT; a new one takes
 * the external TKCLASS value of INCIDENT as its class.
 */
package psdi.app.ticket;

import java.rmi.RemoteException;

import psdi.mbo.MboSet;
import psdi.util.MXException;

public class Incident extends Ticket implements IncidentRemote
{
	public Incident(MboSet ms) throws MXException, RemoteException
	{
		super(ms);
	}

	public void add() throws MXException, RemoteException
	{
		super.add();
		setValue("class", getTranslator().toExternalDefaultValue("TKCLASS", "INCIDENT", this), NOACCESSCHECK | NOVALIDATION | NOACTION);
	}
}
