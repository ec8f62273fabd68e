package psdi.plusa.app.plusacm;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
MboSet class for step
*/
public class PlusACMStepSet extends MboSet implements PlusACMStepSetRemote
{
    /**
        Constructor to instantiate the object
    */
 	public PlusACMStepSet(MboServerInterface ms)
    throws RemoteException
    {
		// Standard set constructor for steps.
		super(ms);
	}

    /**
       Return the Mbo for this Mbo Set
    */
 	protected Mbo getMboInstance(MboSet ms)
 	throws MXException, RemoteException
 	{
    	// Every row in this set is a PlusACMStep.
    	return new PlusACMStep(ms);
	}
}
