/*
 * Labor lookup for a log entry's driver, limited to the entry's organization. After a change it
 * queues the entry on its parent log for qualification evaluation, as PlusAFldOperator does.
 */
package psdi.plusa.app.plusalogs;

import java.rmi.RemoteException;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboValue;
import psdi.util.MXException;

public class PlusAFldDriver extends MAXTableDomain
{
    public PlusAFldDriver(MboValue mbv)
    {
        super(mbv);
        setRelationship("labor", "orgid=:orgid and laborcode = :" + getMboValue().getAttributeName());
        addConditionalListWhere("orgid", "1", "orgid=:orgid");
        setErrorMessage("labor", "NotValidLabor");
    }
    
    public void action() throws MXException, RemoteException
    {
        super.action();
        // The cast requires the owning record to be a PlusALogEntry.
        PlusALogEntry logEntry = (PlusALogEntry)getMboValue().getMbo();       
        logEntry.getParentLog().queueQualEvaluation(logEntry);
    }
}
