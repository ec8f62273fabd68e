/*
 * Recomputes the log entry's duration whenever the start date changes, matching PlusAFldEndDate so
 * that either end of the interval refreshes it.
 */
package psdi.plusa.app.plusalogs;

import java.rmi.RemoteException;

import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.util.MXException;

public class PlusAFldStartDate extends MboValueAdapter
{
    public PlusAFldStartDate(MboValue mboValue)
    {
        super(mboValue);
    }
    
    public void action() throws MXException, RemoteException
    {
        PlusALogEntry logEntry = (PlusALogEntry)getMboValue().getMbo();
        logEntry.calculateDuration();
    }   
}
