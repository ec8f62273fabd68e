/*
 * Page-size field validator with the same rule as the BDI instances one: after base validation,
 * values below 1 raise plusalogs OnlyPositiveValues.
 */
package psdi.plusa.app.system.virtual;

import java.rmi.RemoteException;

import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class PlusAFldMaxVarInputVTreePageSize extends MboValueAdapter
{
	
	public PlusAFldMaxVarInputVTreePageSize(MboValue mbv)
	{
                super(mbv);
	}

	public void validate()
		throws MXException, RemoteException
	{
		super.validate();
                MboValue mbv = getMboValue();
                // An unset page size is allowed because isNull short-circuits before the value is
                // read as a number.
                if(!mbv.isNull() && mbv.getInt() <= 0)
                    throw new MXApplicationException("plusalogs", "OnlyPositiveValues");
                else
                    return;
	}
}
