/*
 * Validates an event's active date and then refreshes the event's PM fields. A null date or a date
 * in the future is rejected. After a valid change, meter-based fields are set up when pmmeterid is
 * present, and plain PM fields otherwise.
 */
package psdi.plusa.app.plusalf;

import java.rmi.RemoteException;

import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class PlusAFldLFEventActiveDate extends MboValueAdapter {

	public PlusAFldLFEventActiveDate(MboValue mbv) {
		super(mbv);
	}
	@Override
	public void validate() throws MXException, RemoteException {
		super.validate();
		MboValue mbv = getMboValue();
		if (mbv.isNull())//active date could not be null
		{
			throw new MXApplicationException("plusalf", "nullActiveDate");
		}
		
		// The check uses the server's current date, not the client's clock, so a date even one day
		// past today throws dateFuture, naming the field by its column title.
		if (mbv.getDate().after(MXServer.getMXServer().getDate()))
		{
			throw new MXApplicationException("plusaasset", "dateFuture", new String[] {mbv.getColumnTitle()});
		}
		
	}
	
	@Override
	public void action() throws MXException, RemoteException {
		super.action();
		// The cast requires the owning record to be a PlusALFEvent.
		PlusALFEvent lfEvent = (PlusALFEvent)getMboValue().getMbo();
        if (lfEvent.isNull("pmmeterid"))
        {
        	lfEvent.initPMFields();
        }
        else
        {
        	lfEvent.initPMMeterFields();
        }
	}
}
