/*
 * Set of PLUSATR records. Its factory builds PlusATR objects, and it declares type and publication
 * as the key attributes. On save, a database error of group system and key sqlWithIdentifier is
 * turned into a duplicatekey message that names the publication and type.
 */
package psdi.plusa.app.plusatr;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.MboValueInfoStatic;
import psdi.txn.MXTransaction;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXSystemException;

public class PlusATRSet extends MboSet implements PlusATRSetRemote {

    public PlusATRSet(MboServerInterface ms) throws MXException, RemoteException {
        super(ms);
    }

    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException {
        return new PlusATR(ms);
    }
    
    public String[] getKeyAttributes() throws RemoteException
    {
        // The two attribute names in this array form the record's key.
        return (new String[] { "type", "publication" });
    }
    
    public void saveTransaction(MXTransaction txn) throws MXException, RemoteException
    {
        try
        {
            super.saveTransaction(txn);
        } catch(MXSystemException sex)
        {
            // Only this one group and key are translated. Every other MXSystemException is
            // rethrown unchanged.
            if(sex.getErrorGroup().equalsIgnoreCase("system") && sex.getErrorKey().equalsIgnoreCase("sqlWithIdentifier"))
            {
            	// The message is built from the set's current row, for example Publication=X,
            	// Type=Y.
            	MboRemote rowmbo=this.getMbo();
                MboValueInfoStatic mvi1 = rowmbo.getMboValueInfoStatic("publication");
                MboValueInfoStatic mvi2 = rowmbo.getMboValueInfoStatic("type");
                String p[] = {
                    (new StringBuilder()).append(mvi1.getTitle()).append("=").append(rowmbo.getString("publication")).append(", ").append(mvi2.getTitle()).append("=").append(rowmbo.getString("type")).toString()
                };
                throw new MXApplicationException("system", "duplicatekey", p);
            }
            throw sex;
        }
    }
    
}
