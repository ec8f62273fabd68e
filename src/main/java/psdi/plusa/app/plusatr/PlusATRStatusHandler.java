/*
 * Status handler for a PLUSATR record. It skips the authorization check, limits which status moves
 * are allowed unless NOACCESSCHECK is passed, and applies a change by writing STATUS alone.
 */
package psdi.plusa.app.plusatr;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.mbo.MboConstants;
import psdi.mbo.StatefulMbo;
import psdi.mbo.StatusHandler;
import psdi.util.BitFlag;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class PlusATRStatusHandler extends StatusHandler
{
	/**
	 * The stateful object is cast to PlusATR, so the constructor fails with a ClassCastException
	 * for any other type.
	 */
	private PlusATR parent;
    public PlusATRStatusHandler(StatefulMbo sm) {
        super(sm);
        parent = (PlusATR)sm;
    }

     /**
      * The body is empty, so every user passes the authorization step.
      */
     public void checkStatusChangeAuthorization(String status)
        throws MXException, RemoteException
    {
    }

    public void canChangeStatus(String currentStatus, String desiredStatus, long accessModifier)
    		throws MXException, RemoteException
    {
    	// The base checks run first, and their errors surface before the rules below.
    	super.canChangeStatus(currentStatus, desiredStatus, accessModifier);
    	BitFlag bitflag = new BitFlag(accessModifier);
    	// Skipped when NOACCESSCHECK is set. Allowed moves are DRAFT to ACTIVE, ACTIVE to INACTIVE and
    	// INACTIVE to ACTIVE. SUPERSEDED cannot change. Statuses are compared by internal value.
    	if(!bitflag.isFlagSet(MboConstants.NOACCESSCHECK))
    	{
    		// Both values are translated to internal form, so any display synonym of a status is
    		// judged the same way.
    		String currentMaxStatus = parent.getTranslator().toInternalString(parent.getStatusListName(), currentStatus);
    		String desiredMaxStatus = parent.getTranslator().toInternalString(parent.getStatusListName(), desiredStatus);
    		// For example, DRAFT to ACTIVE passes, while ACTIVE to DRAFT or ACTIVE to ACTIVE
    		// throws invalidstatuschange. A current status other than these four is not
    		// restricted.
    		if(	((currentMaxStatus.equalsIgnoreCase("DRAFT")) && 
    				(!desiredMaxStatus.equalsIgnoreCase("ACTIVE")))
    			||
    			((currentMaxStatus.equalsIgnoreCase("ACTIVE")) && (!desiredMaxStatus.equalsIgnoreCase("INACTIVE")))
    			||
    			((currentMaxStatus.equalsIgnoreCase("INACTIVE")) && (!desiredMaxStatus.equalsIgnoreCase("ACTIVE")))
    			||
    			((currentMaxStatus.equalsIgnoreCase("SUPERSEDED"))))
    				throw new MXApplicationException("contract", "invalidstatuschange");
    	}
    	
    }
    
    /**
     * Only STATUS is written. statusDate and memo are not used.
     */
    public void changeStatus(String currentStatus, String desiredStatus, Date statusDate, String memo)
			throws MXException, RemoteException
	{
    	parent.setValue("STATUS", desiredStatus, 11L);
	}
    
}
