/*
 * Ticket business object that mirrors a linked work order. init locks the record for CLOSE or CAN
 * work order statuses, and for APPR or COMP when a work order number is set; on existing linked
 * tickets it also copies the current WORKORDER status and status date, saving when they differ.
 * add sets the class and the default status fields. save links the ticket to the owner log's entry
 * with the same trip number and marks the log hasproblem, and delete clears that mark once every
 * PLUSACM under the owner is marked for deletion.
 */
package psdi.plusa.app.ticket;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.app.ticket.Ticket;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.server.MXServer;
import psdi.util.MXAccessException;
import psdi.util.MXException;

public class PlusACM extends Ticket implements PlusACMRemote
{
	public PlusACM(MboSet ms) throws MXException, RemoteException
	{
		super(ms);
	}

	public void init()
		throws MXException
	{
		try
		{
			super.init();
	        String woStatusInternal;
	        if(!isNull("plusawostatus"))
	        {
	        	// The stored value is translated to its internal value, so any synonym of CLOSE or
	        	// CAN also locks the record.
	        	woStatusInternal = getTranslator().toInternalString(
	        			"WOSTATUS", getString("plusawostatus"), this);
	        	if(woStatusInternal.equals("CLOSE") || woStatusInternal.equals("CAN"))
	            setFlag(READONLY, true);
	        	else
	            if(woStatusInternal.equals("APPR") || woStatusInternal.equals("COMP"))
	            {
	            	// An APPR or COMP ticket without a work order number stays editable.
	            	if(!isNull("plusawonum"))
	            		setFlag(READONLY, true);
	        }
	    }

	    // Every path that gets here leaves plusawonum read-only.
	    setFieldFlag("plusawonum", READONLY, true);
	    if(!isNew())
	    {
	    	if(!isNull("plusawonum"))
	    	{
	        	MboRemote woSetTktStatusNowMbo = null;
	        	String woStatusNow = null;
	        	String woStatusInternalNow = null;
	        	String wosetTktStatusInternalNow = null;
	        	Date statusDateCheck = null;
	        	// Only the first matching work order, taken by moveFirst, is used.
	        	MboSetRemote woSet = getMboSet("$woStatus", "WORKORDER", "wonum=:plusawonum");
	        	if(!woSet.isEmpty())
	        	{
	        		woSetTktStatusNowMbo = woSet.moveFirst();
	        		woStatusNow = woSetTktStatusNowMbo.getString("STATUS");
	        		woStatusInternalNow = getTranslator().toInternalString("WOSTATUS", woStatusNow);
	        		wosetTktStatusInternalNow = getTranslator().toInternalString("WOSTATUS", getString("plusawostatus"));
	        		statusDateCheck = woSetTktStatusNowMbo.getDate("statusdate");
		        	// Comparing internal values means two synonyms of the same status cause no
		        	// update.
		        	if(!wosetTktStatusInternalNow.equals(woStatusInternalNow))
		        	{
		        		setValue("plusawostatus", woStatusNow, 11L);
		        		// The whole set is saved during init, so simply reading a linked ticket
		        		// can write to the database.
		        		getThisMboSet().save();
		        	}
		        	// Any difference, even in milliseconds, copies the work order's status date.
		        	if(getDate("statusdate").compareTo(statusDateCheck) != 0)
		        	{
		        		setValue("statusdate", statusDateCheck, 11L);
		        		getThisMboSet().save();
		        	}
	        	}
	        	// Once linked, these fields are frozen whether or not the work order was found.
	        	setFieldFlag("createworelasset", READONLY, true);
	        	setFieldFlag("plusawostatus", READONLY, true);
	        	setFieldFlag("statusdate", READONLY, true);
	        } else
	        if(getBoolean("createworelasset"))
	        {
	        	// An existing unlinked ticket with createworelasset set locks its status fields
	        	// and returns; otherwise they stay editable.
	        	setFieldFlag("plusawostatus", READONLY, true);
	        	setFieldFlag("statusdate", READONLY, true);
	        	return;
	        }
	    } else
	    {
	    	// A new ticket under an owner takes the owner's assetnum.
	    	MboRemote ownerMboAReg = getOwner();
	    	if(ownerMboAReg != null)
	    		setValue("assetnum", ownerMboAReg.getString("assetnum"));
	    }
	    // A RemoteException from any step above is printed and swallowed, so init returns
	    // normally.
	    return;
		}catch(RemoteException ex){ex.printStackTrace();}
	}
	
	public void add() throws MXException, RemoteException
    {
        super.add();
        // class becomes the default external value for PLUSACM in the TKCLASS domain.
        setValue("class", getTranslator().toExternalDefaultValue("TKCLASS", "PLUSACM", this), 11L);
        // The defaults apply only when no work order number is set yet, because otherwise init
        // takes the status from the work order.
        if(getMboValue("plusawonum").isNull())
        {
            if(getMboValue("statusdate").isNull())
            {
                // The server's current date is used, and the field is then locked.
                setValue("statusdate", MXServer.getMXServer().getDate(), 3L);
                setFieldFlag("statusdate", READONLY, true);
            }
            // The default external synonym of WAPPR is used, so it matches what init translates
            // back.
            if(getMboValue("plusawostatus").isNull())
                setValue("plusawostatus", getTranslator().toExternalDefaultValue("WOSTATUS", "WAPPR", this), 3L);
        }
    }
    
    public void generateAutoKey()
        throws RemoteException, MXException
    {
        // Keys are generated only for records being added; any other record gets CantGenAutoKey
        // with the object name.
        if(toBeAdded())
        {
            getMboValue("ticketid").autoKey();
            return;
        } else
        {
            Object params[] = {
                getName()
            };
            throw new MXAccessException("access", "CantGenAutoKey", params);
        }
    }
    
    protected void save()
        throws MXException, RemoteException
    {
    	super.save();
    	MboRemote owner = getOwner();
    	// Log entries are linked only under a log; a ticket read without one or under a log entry
    	// (init saves it) has nothing to link.
    	if(owner == null || !owner.isBasedOn("PLUSALOGS"))
    		return;
    	// Linking happens only after the base save has finished.
    	MboSetRemote aLineSet = owner.getMboSet("PLUSALOGENTRY");
    	MboRemote logEntry = null;
    	String tripNum = getString("plusatripnum");
    	// The loop does not stop at the first match, so the last matching entry wins; for example,
    	// trip T1 on entries 5 and 9 leaves plusalogentryid at 9.
    	for(int i = 0; (logEntry = aLineSet.getMbo(i)) != null; i++)
    	{
    		String curTripNum = logEntry.getString("tripnum");
    		if(curTripNum.equals(tripNum))
    		{
    			// A ticket that init made read-only keeps its link.
    			setValue("plusalogentryid", logEntry.getInt("plusalogentryid"), NOACCESSCHECK);
    			if(toBeAdded())
    			{
    				// Only new tickets flag the log, so updating an existing ticket does not set
    				// hasproblem again.
    				owner.setValue("hasproblem", true);
    			}
    		}
    	}
    }
    
    public void delete(long accessModifier) throws MXException, RemoteException
    {
        // The base delete runs before the owner's flag is checked.
        super.delete(accessModifier);
    	MboRemote owner = getOwner();
    	if(owner == null)
    		return;
    	MboSetRemote acmSet = owner.getMboSet("PLUSACM");
    	MboRemote acm = null;
    	// The loop returns at the first ticket not marked for deletion; for example, with three
    	// tickets of which two are marked, hasproblem stays unchanged.
    	for(int i = 0; (acm = acmSet.getMbo(i)) != null; i++)
    	{
    		if(!acm.toBeDeleted())
    			return;
    	}
    	// This is reached only when every ticket in the set is marked for deletion, or when the
    	// set is empty.
    	owner.setValue("hasproblem", false);
    }
}
