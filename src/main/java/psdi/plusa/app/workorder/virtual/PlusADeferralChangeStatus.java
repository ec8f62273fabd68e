/*
 * Non-persistent change-status record that defaults its as-of date when added.
 */
package psdi.plusa.app.workorder.virtual;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.mbo.MboSet;
import psdi.mbo.NonPersistentMbo;
import psdi.mbo.NonPersistentMboRemote;
import psdi.server.MXServer;
import psdi.util.MXException;

public class PlusADeferralChangeStatus extends NonPersistentMbo implements NonPersistentMboRemote
{
    public PlusADeferralChangeStatus(MboSet ms) throws MXException, RemoteException
    {
        super(ms);
    }
    
    public void add() throws MXException,RemoteException{
  	 		super.add();
  	 		// Set after super.add(), so the server's current date overrides whatever the base add
  	 		// put in ASOFDATE.
  	 		Date currentDate = MXServer.getMXServer().getDate();
  	 	    this.setValue("ASOFDATE",currentDate,11L);
    }
}
