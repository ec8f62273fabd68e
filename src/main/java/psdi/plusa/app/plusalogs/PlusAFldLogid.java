/*
 * Log id field that acts as a lookup against PLUSALOGS only on zombie records; on any other record
 * validate does nothing, so the value is not checked.
 */
package psdi.plusa.app.plusalogs;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboValue;
import psdi.util.MXException;

public class PlusAFldLogid extends psdi.mbo.MAXTableDomain
{
    public PlusAFldLogid(MboValue mbv) throws MXException
    {
        super(mbv);
        Mbo mbo = getMboValue().getMbo();
        // The relationship and key map are set only here, so validate has them in exactly the case
        // where it uses them.
        if (mbo.isZombie())
        {
            String attribute = getMboValue().getAttributeName();
            setRelationship("PLUSALOGS", "logid=:" + attribute);
            setLookupKeyMapInOrder(new String[] { attribute }, new String[] { "logid" });
        }
    }
    
    public void validate() throws MXException, RemoteException
    {
        if (getMboValue().getMbo().isZombie())
        {   
            super.validate();
        }
    }
  
}
