/*
 * Field class whose only job is to have the owning PlusATREvent run updateDueAtMasterPM after each
 * change; the record must be a PlusATREvent.
 */
package psdi.plusa.app.plusatr;

import java.rmi.RemoteException;

import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.util.MXException;

public class PlusAFldTREventNotDueAtMasterPM extends MboValueAdapter {

    public PlusAFldTREventNotDueAtMasterPM(MboValue mbv)
    {
        super(mbv);
     }

    public void action() throws MXException, RemoteException
    {
        super.action();

        ((PlusATREvent) getMboValue().getMbo()).updateDueAtMasterPM();        
    }

}
