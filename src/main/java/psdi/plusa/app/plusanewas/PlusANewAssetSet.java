package psdi.plusa.app.plusanewas;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * Set of new asset records; each row is built as a PlusANewAsset.
 */
public class PlusANewAssetSet extends MboSet implements PlusANewAssetSetRemote
{
    /**
     * Creates a new PlusANewAssetSet object
     */
    public PlusANewAssetSet(MboServerInterface ms) throws RemoteException
    {
        super(ms);
    }

    /** Override this method to return a PlusANewAsset */
    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new PlusANewAsset(ms);
    }
    
    /**
	 * We need to override this method to 
	 * tell PlusANewAssetSet which Mbo is its key
	 * attribute for draft records.
	 * 
	 * @return The List of attributes the key is base on
	 */
	public String[] getKeyAttributes() throws RemoteException
	{
		// The parent's key list is discarded; assetnum alone is the key.
		super.getKeyAttributes();
		String []attrLst = new String[1];
		attrLst[0] = "assetnum";
		return attrLst;
	}
}
