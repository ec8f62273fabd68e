/*
 * Extends the frequency field so that it and the due-date expression lock each other, and so the
 * alert and warning intervals are only editable with a nonzero frequency. initValue locks
 * frequency while an expression is present. action, after the parent's, handles null or zero by
 * clearing and locking both intervals and unlocking the expression. Any other value does the
 * reverse.
 */
package psdi.plusa.app.masterpm;

import java.rmi.RemoteException;

import psdi.app.masterpm.FldMasterPMFrequency;
import psdi.mbo.Mbo;
import psdi.mbo.MboConstants;
import psdi.mbo.MboValue;
import psdi.util.MXException;

public class PlusAFldMasterPMFrequency extends FldMasterPMFrequency
{

    public PlusAFldMasterPMFrequency(MboValue mbv) throws MXException
    {
        super(mbv);
    }

    @Override
    public void initValue() throws MXException, RemoteException
    {
        super.initValue();
        MboValue mbv = getMboValue();
        Mbo masterPM = mbv.getMbo();
        if (!masterPM.isNull("plusaduedateexp"))
        {
            mbv.setFlag(MboConstants.READONLY, true);
        }
    }

    @Override
    public void action() throws MXException, RemoteException
    {
        super.action();
        MboValue mbv = getMboValue();
        Mbo masterPM = mbv.getMbo();

        if (mbv.isNull() || (mbv.getDouble() == 0))
        {
            // Both intervals are cleared before being locked, so no old value stays beside a zero
            // frequency.
            masterPM.setValueNull("plusaalertint", 11L);
            masterPM.setValueNull("plusawarnint", 11L);
            masterPM.setFieldFlag(new String[] { "plusaalertint", "plusawarnint" }, MboConstants.READONLY, true);
            masterPM.setFieldFlag("plusaduedateexp", MboConstants.READONLY, false);
        }
        else
        {
            masterPM.setFieldFlag("plusaduedateexp", MboConstants.READONLY, true);
            masterPM.setFieldFlag(new String[] { "plusaalertint", "plusawarnint" }, MboConstants.READONLY, false);
        }

    }
}
