/*
 * Record set that builds a PlusALogEntry object for each row it loads, so entry rows get that
 * class's validation and delete rules.
 */
package psdi.plusa.app.plusalogs;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class PlusALogEntrySet extends MboSet implements PlusALogEntrySetRemote {
    
	public PlusALogEntrySet(MboServerInterface ms) throws RemoteException {
        super(ms);
    }

    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException {
        return new PlusALogEntry(ms);
    }
}
