package psdi.plusa.app.plusatr;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * The Mbo Set class.  Contains methods that
 * operate on a collection of PlusATRAsset MboS
 */
public class PlusATRAssetSet extends MboSet implements PlusATRAssetSetRemote
{
    /**
     * Standard Constructor
     * @param ms MboServerInterface
     * @exception RemoteException
     */
    public PlusATRAssetSet(MboServerInterface ms) throws RemoteException
    {
        // Creates an empty set; its rows are built by getMboInstance.
        super(ms);
    }

    /**
     * Mbo Factory method.  Add instance of PlusATRAsset Mbo to set.
     * @param ms MboSet
     * @return Mbo
     * @exception MXException
     * @exception RemoteException
     */
    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
	{
		// Every row in this set is a PlusATRAsset, so child sets can rely on that owner type.
		return new PlusATRAsset(ms);
	}

}
