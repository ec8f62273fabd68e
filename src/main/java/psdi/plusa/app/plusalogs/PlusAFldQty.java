/*
 * Quantity field whose validate rejects negative numbers after the inherited checks.
 */
package psdi.plusa.app.plusalogs;

import java.rmi.RemoteException;

import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class PlusAFldQty extends MboValueAdapter
{
    public PlusAFldQty(MboValue mboValue)
    {
        super(mboValue);
    }
    
    public void validate() throws MXException, RemoteException
    {
        super.validate();
        MboValue mboValue = getMboValue();
        // Empty and zero pass; -0.5 fails with OnlyPositiveValues.
        if (!mboValue.isNull() && mboValue.getFloat() < 0)
        {
            throw new MXApplicationException("plusalogs","OnlyPositiveValues");
        }
    }
}
