/*
 * Labor lookup for a log entry's operator within the entry's organization; after a change the
 * entry is queued on its parent log for qualification evaluation.
 */
package psdi.plusa.app.plusalogs;

import java.rmi.RemoteException;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboValue;
import psdi.util.MXException;

public class PlusAFldOperator extends MAXTableDomain
{
    public PlusAFldOperator(MboValue mbv)
    {
        super(mbv);
        setRelationship("labor", "orgid=:orgid and laborcode = :" + getMboValue().getAttributeName());
        addConditionalListWhere("orgid", "1", "orgid=:orgid");
        setErrorMessage("labor", "NotValidLabor");
    }
    
    public void action() throws MXException, RemoteException
    {
        super.action();
        // Same queuing as PlusAFldDriver, so driver and operator changes go through one evaluation
        // path.
        PlusALogEntry logEntry = (PlusALogEntry)getMboValue().getMbo();       
        logEntry.getParentLog().queueQualEvaluation(logEntry);
    }

}
