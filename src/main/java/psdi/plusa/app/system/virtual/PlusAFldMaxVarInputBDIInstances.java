/*
 * Field validator that runs the base validation first and then rejects a zero or negative integer
 * with the plusalogs OnlyPositiveValues message.
 */
package psdi.plusa.app.system.virtual;

import java.rmi.RemoteException;

import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class PlusAFldMaxVarInputBDIInstances extends MboValueAdapter
{

	public PlusAFldMaxVarInputBDIInstances(MboValue mbv)
	{
		super(mbv); 
	}

	public void validate()
		throws MXException, RemoteException
	{
		super.validate();
		MboValue mbv = getMboValue();
		// isNull is checked before getInt, so an empty value passes; for example 0 or -3 throws,
		// while 1 passes.
		if(!mbv.isNull() && mbv.getInt() <= 0)
			throw new MXApplicationException("plusalogs", "OnlyPositiveValues");
		else
			return;
	}
}
