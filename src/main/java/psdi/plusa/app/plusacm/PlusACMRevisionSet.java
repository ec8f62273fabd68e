package psdi.plusa.app.plusacm;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
MboSet class for revision
*/
public class PlusACMRevisionSet extends MboSet implements PlusACMRevisionSetRemote
{
    /**
        Constructor to instantiate the object
    */
 	public PlusACMRevisionSet(MboServerInterface ms)
    throws RemoteException
    {
		// Standard set constructor for revisions.
		super(ms);
	}

    /**
       Return the Mbo for this Mbo Set
    */
 	protected Mbo getMboInstance(MboSet ms)
 	throws MXException, RemoteException
 	{
    	// Every row in this set is a PlusACMRevision.
    	return new PlusACMRevision(ms);
	}
}
