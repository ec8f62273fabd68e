/*
 * Applies the frequency field's interval locking to a meter row, without the due-date expression.
 * After the change, both interval fields are validated again against the new frequency.
 */
package psdi.plusa.app.masterpm;

import java.rmi.RemoteException;

import psdi.app.masterpm.FldMasterPMMeterFreq;
import psdi.mbo.Mbo;
import psdi.mbo.MboConstants;
import psdi.mbo.MboValue;
import psdi.util.MXException;

public class PlusAFldMasterPMMeterFrequency extends FldMasterPMMeterFreq
{
    public PlusAFldMasterPMMeterFrequency(MboValue mbv) throws MXException
    {
        super(mbv);
    }

    @Override
    public void action() throws MXException, RemoteException
    {
        super.action();
        MboValue mbv = getMboValue();
        Mbo masterPMMeter = mbv.getMbo();

        if (mbv.isNull() || (mbv.getDouble() == 0))
        {
            masterPMMeter.setValueNull("plusaalertint", 11L);
            masterPMMeter.setValueNull("plusawarnint", 11L);
            masterPMMeter.setFieldFlag(new String[] { "plusaalertint", "plusawarnint" }, MboConstants.READONLY, true);
        }
        else
        {
            masterPMMeter.setFieldFlag(new String[] { "plusaalertint", "plusawarnint" }, MboConstants.READONLY, false);
        }

        // This runs the fields' validation at once, so a stored alert of 20 checked against a new
        // frequency of 15 can be rejected now rather than later.
        getMboValue("plusaalertint").validate();
        getMboValue("plusawarnint").validate();
    }
}
