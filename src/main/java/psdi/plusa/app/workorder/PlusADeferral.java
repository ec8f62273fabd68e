package psdi.plusa.app.workorder;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.StatefulMbo;
import psdi.mbo.StatusHandler;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * A work order deferral whose fields lock once it leaves PENDING, and which can only be deleted
 * while PENDING.
 */
public class PlusADeferral extends StatefulMbo implements PlusADeferralRemote	{

	public PlusADeferral(MboSet ms)
		throws MXException, RemoteException{
		super(ms);
	}
	
	public void init() throws MXException	{
		try {
			// all fields should be locked 
			// if it is not a new deferral
			// and if its status is not pending
			if ( !toBeAdded() ) {
				//get the internal value of the status
				String statval = getTranslator().toInternalString("PLUSADEFSTAT", getString("STATUS"));
				// Any status other than PENDING (ACTIVE, SUPERSEDED, CAN) makes the listed fields
				// read-only for the rest of this load.
				if ( !statval.equalsIgnoreCase("PENDING") ) {
					String[] attrs = { "type", "reason", "source", "duration", "origdate", "extdate", "comments", "adjust" };
					setFieldFlag(attrs, READONLY, true);
				}
			}
		} catch(RemoteException re)	{
			// The remote cause is dropped; callers see only the generic system message.
			throw new MXApplicationException("system", "remoteexception");
		}
	}

	/**
	 * Fills the work order link and dates only when created under an owner; without one, just the
	 * status fields are set.
	 */
	public void add() throws MXException, RemoteException {
		MboRemote parent = this.getOwner();
		if (parent != null) {
			//Set parent workorder
			this.setValue("wonum", parent.getString("wonum"), 3L);
			
			//Set original date from the work order's scheduled finish, or the current date
			if (!parent.isNull("schedfinish")) {
				this.setValue("origdate", parent.getDate("schedfinish"), 3L);
			}
			else {
				this.setValue("origdate", MXServer.getMXServer().getDate(), 3L);
			}
			
			
			//Set date of extension due out
			Date newExtDate = new Date(getDate("origdate").getTime() + 86400000L * getLong("duration"));
			this.setValue("extdate", newExtDate, 3L);
		}
		
		//Set initial status
		this.setValue("status",this.getTranslator().toExternalDefaultValue("PLUSADEFSTAT", "PENDING", this) , 3L);
		this.setValue("statusdate", MXServer.getMXServer().getDate(), 3L);
	}

	
	// Override the getStatusHandler method
	protected StatusHandler getStatusHandler(){
		return new PlusADeferralStatusHandler(this);
	}
		   
	// Override the getStatusHistory method
	protected MboSetRemote getStatusHistory()
		throws MXException, RemoteException	{
		return getMboSet("PLUSADEFSTATHIST");
	}
 
	// Override the getStatusListName method
	public String getStatusListName(){
		return "PLUSADEFSTAT";
	}
	
	  public void changeStatus(String newstatus, Date statusDate, String memo, long accessModifier)
			    throws MXException, RemoteException
			  {
			    super.changeStatus(newstatus, statusDate, memo, accessModifier);
			    // The status and date are written again after the framework call with access
			    // modifier NOACCESSCHECK.
			    setValue("status", newstatus, NOACCESSCHECK);
			    setValue("statusdate", statusDate, NOACCESSCHECK);
			  }

	@Override
	  public void delete(long accessModifier) throws MXException, RemoteException
	  {
	    String statval = getTranslator().toInternalString("PLUSADEFSTAT", getString("STATUS"));
	    // Only PENDING deferrals may be deleted; any other status throws before the delete.
	    if (!statval.equalsIgnoreCase("PENDING")) {
	      throw new MXApplicationException("plusawo", "invalidDefStatForDeletion");
	    }
	    super.delete(accessModifier);
	  }
}
