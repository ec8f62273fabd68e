/*
 * Rejects a quantity of zero with the plusasa quantityZero message; a blank value and any other
 * number, negatives included, pass.
 */
package psdi.plusa.app.plusasa;

import java.rmi.RemoteException;

import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class PlusAFldSANonSerialQuantity extends MboValueAdapter
{

    public PlusAFldSANonSerialQuantity(MboValue mbv)
    {
        super(mbv);
    }

    @Override
	public void validate() throws MXException, RemoteException
    {
        super.validate();
        MboValue mbv = getMboValue();
        // The null check comes first, so getInt is only read from a non-empty value.
        if(!mbv.isNull() && mbv.getInt() == 0)
            throw new MXApplicationException("plusasa", "quantityZero");
        else
            return;
    }
}
