/*
 * Record set for logs that builds PlusALogs objects and, before saving, requires each crew row of
 * the current log to have a duration or a count.
 */
package psdi.plusa.app.plusalogs;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class PlusALogsSet extends MboSet implements PlusALogsSetRemote {
    public PlusALogsSet(MboServerInterface ms) throws RemoteException {
        super(ms);
    }

    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException {
        return new PlusALogs(ms);
    }

    public void save() throws MXException, RemoteException {
		MboSetRemote crews = getMbo().getMboSet("PLUSACREW");
		MboRemote crew;
		
		// A crew row with both fields blank throws before super.save, so nothing in the set is
		// saved.
		for (crew = crews.moveFirst(); crew != null; crew = crews.moveNext()) {
			if (crew.isNull("duration") && crew.isNull("count")) {
				throw new MXApplicationException("plusalogs", "durationAndCountNull");
			}
		}
		
		super.save();
	}
}
