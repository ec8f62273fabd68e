package psdi.plusa.app.workorder;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.mbo.StatefulMbo;
import psdi.mbo.StatusHandler;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * An extension to a deferral; each one continues from the extdate of the record before it and is
 * numbered by "extension".
 */
public class PlusADeferralExt extends StatefulMbo 
	implements PlusADeferralExtRemote	{
	public PlusADeferralExt(MboSet ms)
		throws MXException, RemoteException{
		super(ms);
	}
	
	public void init() throws MXException	{
		try {
			// all fields should be locked 
			// if it is not a new deferral extension
			// and if its status is not pending
			if ( !toBeAdded() ) {
				//get the internal value of the status
				String statval = getTranslator().toInternalString("PLUSADEFSTAT", getString("STATUS"));
				// Same lock as the deferral: fields become read-only once the record is no longer
				// PENDING.
				if ( !statval.equalsIgnoreCase("PENDING") ) {
					String[] attrs = { "type", "reason", "source", "duration", "origdate", "extdate", "comments", "adjust" };
					setFieldFlag(attrs, READONLY, true);
				}
			}
		} catch(RemoteException re)	{
			throw new MXApplicationException("system", "remoteexception");
		}
	}
	
	// Override the getStatusHandler method
	protected StatusHandler getStatusHandler(){
		return new PlusADeferralExtStatusHandler(this);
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
	
	public void changeStatus(String newstatus,Date statusDate,String memo,long accessModifier)
			throws MXException, RemoteException {
		super.changeStatus(newstatus, statusDate, memo, accessModifier);
		this.setValue("status", newstatus, NOACCESSCHECK);
		this.setValue("statusdate", statusDate, NOACCESSCHECK);
	}
	
	/**
	 * Extensions may only be created under a PlusADeferral owner; any other owner, or none, throws
	 * noDefExtOwner.
	 */
	public void add() throws MXException, RemoteException {
		MboRemote parent = this.getOwner();
		if (parent != null && parent instanceof PlusADeferral) {
			
			//Set parent deferral
			this.setValue("plusadefid", parent.getString("plusadefid"), 3L);
			
			//Set deferral extension value
			MboSetRemote defExtSet = this.getMboSet("$extensions", "PLUSADEFEXT", "plusadefid = :plusadefid");
			// If no extension exists yet, "extension" is not set here. A later one gets max + 1,
			// so existing numbers 1 and 2 give 3.
			if(!defExtSet.isEmpty()) {
				this.setValue("extension", defExtSet.max("extension") + 1, 3L);
			}
			
			//validate previous record status to check for validation errors
			MboRemote prevRecord = validatePreviousRecordStatus();
			
			//Set original date from the previous record's extension date
			this.setValue("origdate", prevRecord.getDate("extdate"), 3L);
			
			//Set date of extension due out
			Date newExtDate = new Date(prevRecord.getDate("extdate").getTime() + 86400000L * getLong("duration"));
			this.setValue("extdate", newExtDate, 3L);
			
			//Set initial status
			this.setValue("status",this.getTranslator().toExternalDefaultValue("PLUSADEFSTAT", "PENDING", this) , 3L);
			this.setValue("statusdate", MXServer.getMXServer().getDate(), 3L);
		}
		else throw new MXApplicationException("plusawo","noDefExtOwner");
	}
	
	/**
	 * Returns the record this extension follows: the last extension if there is one, otherwise the
	 * owning deferral. It must be ACTIVE.
	 */
	private MboRemote validatePreviousRecordStatus() throws MXException, RemoteException{
		MboRemote mbo =null;
		//check the immediate previous ext rec / deferral status. Only Active status is allowed to create new extension
		if((mbo = getLastExtension()) != null){
			String istatus = this.getTranslator().toInternalString("PLUSADEFSTAT", mbo.getString("STATUS"));
			if(!istatus.equalsIgnoreCase("ACTIVE"))
				throw new MXApplicationException("plusawo","invalidExtStatForExtCreation");
		}else{
			mbo = this.getOwner();
			String istatus = this.getTranslator().toInternalString("PLUSADEFSTAT", mbo.getString("STATUS"));
			if(!istatus.equalsIgnoreCase("ACTIVE"))
				throw new MXApplicationException("plusawo","invalidDefStatForExtCreation");
		}
		return mbo;	
	}
	
	/**
	 * Returns the extension before this one, or null if there is none.
	 */
	public MboRemote getLastExtension() throws MXException, RemoteException{
		MboRemote mbo =null;
		MboSetRemote defExtSet = this.getMboSet("$extensions", "PLUSADEFEXT", "plusadefid = :plusadefid");
		// A new record is not in the fetched set yet, so any row counts as a predecessor. A saved
		// record is in it, so at least two rows are needed.
		if(defExtSet.count() > (this.toBeAdded() ? 0 : 1)  ){
			SqlFormat sqf = new SqlFormat(this, "extension = :1 and plusadefid = :plusadefid");
			// For a new record the highest number is the predecessor; for a saved one it is max -
			// 1, which assumes this record holds the highest number.
			sqf.setInt(1, (int)defExtSet.max("extension") - (this.toBeAdded() ? 0 : 1));
			MboSetRemote lastExtSet = this.getMboSet("$lastExtensionSet", "PLUSADEFEXT", sqf.format());
			mbo = lastExtSet.getMbo(0);
		}
		return mbo;
	}
	
	@Override
		public void delete(long accessModifier) throws MXException, RemoteException
		{
	    String statval = getTranslator().toInternalString("PLUSADEFSTAT", getString("STATUS"));
	    if (!statval.equalsIgnoreCase("PENDING")) {
	      throw new MXApplicationException("plusawo", "invalidExtStatForDeletion");
	    }
	    // The result of this lookup is not used by the delete below.
	    MboRemote nextRecord = getLastExtension();
	    if (nextRecord == null) {
	      nextRecord = getOwner();
	    }
    
	    super.delete(accessModifier);
		}
	  
	   
}
