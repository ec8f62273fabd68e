/*
 * Field rules for a due-date expression that works alongside a numeric frequency. initValue locks
 * the expression when frequency is positive. validate rejects a non-null value that
 * PlusADueDateExp finds invalid. action locks frequency while an expression is set and unlocks it
 * when the expression is cleared.
 */
package psdi.plusa.app.masterpm;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboConstants;
import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.plusa.util.PlusADueDateExp;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class PlusAFldMasterPMDueDateExp extends MboValueAdapter
{
    public PlusAFldMasterPMDueDateExp(MboValue mbv)
    {
        super(mbv);
    }

    @Override
    public void initValue() throws MXException, RemoteException
    {
        super.initValue();
        MboValue mbv = getMboValue();
        Mbo mbo = mbv.getMbo();
        // A null, zero or negative frequency leaves the expression editable.
        if (!mbo.isNull("frequency"))
        {
            double frequency = mbo.getDouble("frequency");
            // A positive frequency means the expression is not used, so it gets READONLY.
            if (frequency > 0)
            {
                mbv.setFlag(MboConstants.READONLY, true);
            }
        }
    }

    @Override
    public void validate() throws MXException, RemoteException
    {
        super.validate();
        MboValue mbv = getMboValue();
        if (!mbv.isNull())
        {
            // Each validation builds a new parser and sets the text before isValid is asked, so no
            // state carries over between calls.
            PlusADueDateExp expression = new PlusADueDateExp();
            expression.setExp(mbv.getString());
            if (!expression.isValid())
            {
                throw new MXApplicationException("plusamaspm", "dueDateExpInvalid");
            }
        }
    }

    @Override
    public void action() throws MXException, RemoteException
    {
        super.action();
        MboValue mbv = getMboValue();
        Mbo mbo = mbv.getMbo();
        // Clearing the expression sets READONLY off on frequency again; a value sets it on.
        if (mbv.isNull())
        {
            mbo.setFieldFlag("frequency", MboConstants.READONLY, false);
        }
        else
        {
            mbo.setFieldFlag("frequency", MboConstants.READONLY, true);
        }
    }
}
