/*
 * Extends the standard PM to keep life-event (PLUSALFEVENT) records, TR asset records and
 * secondary-PM action records in step with the PM's lifecycle. init snapshots the frequency,
 * due-date expression and internal status, and save compares the current values with that snapshot
 * to decide whether open time-based and meter life events are created or deleted. generateWork
 * links newly generated work orders to open life events and then cascades work generation to
 * active secondary PMs. updateUponCompletion applies the activate, complete and deactivate
 * actions, claims and re-creates life events, and marks TR assets complete. canDelete and delete
 * guard against and clean up records tied to this PM.
 */
package psdi.plusa.app.pm;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.app.common.MboSetEnumeration;
import psdi.app.pm.PM;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.mbo.StatefulMboRemote;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class PlusAPM extends PM implements PlusAPMRemote
{
	/**
	 * Snapshot of frequency taken in init for existing records; it stays 0 for new records or when
	 * frequency is null, and save treats 0 as "no frequency before".
	 */
	private int originalFrequency =0;
	/**
	 * Snapshot of plusaduedateexp from init; null means no due-date expression was set when the
	 * record was loaded.
	 */
	private String originalDueDateExp = null;
	/**
	 * Internal status at load time, used by save to detect transitions into and out of ACTIVE. New
	 * records get "" so the comparisons in save cannot match ACTIVE and do not hit a null.
	 */
	private String originalStatus = null;
	
    public PlusAPM(MboSet ms) throws MXException, RemoteException
    {
        super(ms);
    }
    
    /**
     * Lets a caller replace the status snapshot, which changes how save decides whether this PM
     * "was already active".
     */
    public void setOriginalStatus(String status) throws MXException
    {
    	originalStatus = status;
    }

    /**
     * Takes the snapshots after super.init so the field values are loaded. A RemoteException is
     * printed and rethrown as the system/remoteexception application error.
     */
    public void init()
        throws MXException
    {
        super.init();
        try
        {
            if(this.toBeAdded())
            {
            	originalStatus="";
            }else
            {
            	if (!this.isNull("frequency"))
            		this.originalFrequency = this.getInt("frequency");
            	if (!this.isNull("plusaduedateexp"))
            		this.originalDueDateExp = this.getString("plusaduedateexp");
            	this.originalStatus=this.getInternalStatus();
            }
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
            throw new MXApplicationException("system", "remoteexception");
        }
    }
     
    /**
     * After the standard defaults, sets interval action, lead-time, parent-status and target-date
     * defaults with access checks, validation and field actions all bypassed, so no field
     * listeners fire during add.
     */
    public void add() throws MXException, RemoteException
    {
    	super.add();

    	setValue("plusaintaction", "ABS", NOACCESSCHECK | NOVALIDATION
                | NOACTION);
    	
    	setValue("leadtimeactive", false, NOACCESSCHECK | NOVALIDATION
    			| NOACTION);
    	
    	setValue("parentchgsstatus", false, NOACCESSCHECK | NOVALIDATION
    			| NOACTION);
    	
    	setValue("usetargetdate", false, NOACCESSCHECK | NOVALIDATION
    			| NOACTION);
    }
    
    /**
     * Sets field editability on the copy from its copied frequency. With frequency 0 and a
     * due-date expression present, frequency is locked. With frequency 0 and no expression, no
     * flags change. With a nonzero frequency, the warn and alert intervals become editable and the
     * expression is locked.
     */
    public psdi.mbo.MboRemote copy(MboSetRemote mboset, long mboAddFlags) throws MXException, RemoteException
    {
    	MboRemote copy = super.copy( mboset, mboAddFlags);
		 if ( copy.getDouble("frequency")==0 )
    	{
    	 if (!copy.isNull("plusaduedateexp"))	 
    		 copy.setFieldFlag( "frequency", READONLY, true );
    	}
		 else 
		 {
	    copy.setFieldFlag(new String[] {"plusawarnint", "plusaalertint"}, READONLY, false);
	    copy.setFieldFlag("plusaduedateexp", READONLY, true);

		 }
    	
    	return copy;
    }

    // this boolean is used to decide whether activedatereviewed needs to be checked when
    // creating new LFevent for PM
    private boolean reviewed = true;

    /**
     * Only the single-argument createLFEvent reads this flag. The flag starts true and keeps its
     * last value until set again.
     */
    public void setReviewed(boolean rev) throws RemoteException{
        reviewed = rev;
    }
    
    /**
     * Life-event maintenance runs before super.save, so the added or deleted PLUSALFEVENT rows are
     * saved in the same save.
     */
    public void save() throws MXException, RemoteException 
    {
        // re-set the intervals and validate them again when the frequency has changed
        if (this.isModified("frequency"))
        {
        	if (!this.isNull("plusaalertint"))
        	{
        		// Subtracting 1 and adding 1 leaves the number unchanged but writes the field
        		// again. The validate call then re-checks the alert interval now that the
        		// frequency differs.
        		this.setValue("plusaalertint",this.getDouble("plusaalertint")-1, NOACCESSCHECK | NOVALIDATION | NOACTION);
        		this.setValue("plusaalertint",this.getDouble("plusaalertint")+1, NOACCESSCHECK | NOVALIDATION | NOACTION);
        		this.getMboValue("plusaalertint").validate();
        	}
    		if (!this.isNull("plusawarnint"))
    		{
    			this.setValue("plusawarnint",this.getDouble("plusawarnint")-1, NOACCESSCHECK | NOVALIDATION | NOACTION);
    			this.setValue("plusawarnint",this.getDouble("plusawarnint")+1, NOACCESSCHECK | NOVALIDATION | NOACTION);
    			this.getMboValue("plusawarnint").validate();
    		}
        }
    	
    	// When this PM is saved through a PLUSALFEVENT owner, all life-event handling below is
    	// skipped and only super.save runs. This keeps the life-event save from creating or
    	// deleting events again.
    	MboRemote owner = this.getOwner();
    	if ( owner == null || !owner.isBasedOn("PLUSALFEVENT") )
    	{
    	 // Events are created only for an ACTIVE PM on an asset that has a plusacatid. For
    	 // example, a PM without an asset gets no life events at all.
    	 if ( this.getInternalStatus().equalsIgnoreCase( "ACTIVE" ) &&
    			 !this.isNull("assetnum") && !this.isNull("asset.plusacatid"))
 	 	 {
    	   // Meter life events are created when a new record is saved as ACTIVE. The workorder id
    	   // 0 means no work order is attached.
    	   if ( this.toBeAdded())  
    	   {
    		  //creating life events for existing meters
    	    this.createLFEventsForMeters( 0 );
    	   }
    	   else
    	   {
    		   // An existing PM gets meter events only on a transition into ACTIVE. Re-saving an
    		   // already active PM does not duplicate them.
    		   if(!(this.originalStatus.equalsIgnoreCase("ACTIVE")))
    			   {
    			    createLFEventsForMeters(0);
    			   }
    	   }
    	 
    	 /*We want to prevent having multiple LFEvents at same time.
    	  * 
    	  * These next conditions compare the current frequency and/or 
    	  * duedateexp with their original values:
    	  * if we reach a state where both the current values are null or 
    	  * 0 we delete all time based LFEvents.
    	  * 
    	  * */
    	 
         //create LF event if the frequency or the duedateexp is set, unless the PM
    	 //was already active with a frequency or duedateexp
    	 if ((this.getInt("frequency")>0 || !this.isNull("plusaduedateexp") ) && !((originalDueDateExp!=null || originalFrequency!=0) && originalStatus.equalsIgnoreCase("ACTIVE")))
    	 {
    	    //avoid creating duplicate lfevent
    	    MboSetRemote lfEventSet = getMboSet("$PLUSALFEVENT",  "PLUSALFEVENT",
                		  "pmuid = :pmuid and pmmeterid is null and inactivedate is null");
    			// Any open time-based event (no meter, no inactive date) already on this PM blocks
    			// creation, so at most one is added by this path.
    			MboRemote lfEvent = lfEventSet.getMbo(0);
    			if(lfEvent==null) 
         		   {
    		     // Example: a PM loaded as DRAFT with frequency 0 is set ACTIVE with frequency 30.
    		     // The snapshot status is not ACTIVE, so this branch runs and creates one event if
    		     // none is open.
    		     createLFEvent(lfEventSet);
         		   }
    	}
    	 // delete LF event if frequency value has been changed to 0 and the duedateexp is blank
    	 //while the original frequency or duedateexp had a value
        else if((this.getInt("frequency")==0 && this.isNull("plusaduedateexp") ) && (originalDueDateExp!=null || originalFrequency>0))
    	 {
    		 //delete associated lf events
    		 MboSetRemote lfEventSet = getMboSet("$PLUSALFEVENT",  "PLUSALFEVENT",
             		"pmuid = :pmuid and pmmeterid is null and inactivedate is null");
             	// Example: an active PM loaded with frequency 30 has its frequency set to 0 and no
             	// expression. All its open time-based events are removed, while meter events are
             	// kept.
             	lfEventSet.deleteAll();
    	 }
    	 }

        //if the pm is to be deleted or the status has been changed from "active" internal to something else
        //delete all its unfinished iterations of life event
    	if ( this.toBeDeleted() || ( this.originalStatus.equalsIgnoreCase("ACTIVE") && 
    			!this.getInternalStatus().equalsIgnoreCase( "ACTIVE" ) ) )
    	{
           MboSetRemote lfEventSet = getMboSet("$PLUSALFEVENT",  "PLUSALFEVENT",
           		"pmuid = :pmuid and pmmeterid is null and inactivedate is null");
           	lfEventSet.deleteAll();
           	//delete meter life events if pm status was previously active and now changed to inactive
           	if (this.originalStatus.equalsIgnoreCase("ACTIVE")&&!this.getInternalStatus().equalsIgnoreCase( "ACTIVE" ))
           	{
           		this.deleteLFEventsForMeters();
           	}
    	}
        }

        super.save();
    }

    /**
     * Builds a time-based event from this PM. The asset id comes through the asset relationship,
     * the trid is copied only when plusatrid is set, and the active date comes from
     * getActiveDateForLFEvent. All values bypass validation and field actions.
     */
    private void createLFEvent(MboSetRemote lfEventSet) 
    throws RemoteException, MXException
    {
    	MboRemote lfEvent = lfEventSet.add();
    	
        lfEvent.setValue("assetid", this.getLong("asset.assetid"), NOACCESSCHECK|NOVALIDATION|NOACTION);
        lfEvent.setValue("pmuid", this.getLong("pmuid"), NOACCESSCHECK|NOVALIDATION|NOACTION);
        lfEvent.setValue("activedatereviewed",reviewed,NOACCESSCHECK|NOVALIDATION|NOACTION);
        if ( !this.isNull("plusatrid"))
        {
        	lfEvent.setValue("trid", this.getLong("plusatrid"), NOACCESSCHECK|NOVALIDATION|NOACTION);
        }
        lfEvent.setValue("activedate", getActiveDateForLFEvent(), NOACCESSCHECK|NOVALIDATION|NOACTION);
    }
    
    /**
     * Copies a given event's values into a new one. A trid or meter id of 0 is treated as absent,
     * so the new event leaves that field unset.
     */
    private void createLFEvent(MboSetRemote lfEventSet, long assetid,
                               long pmuid, boolean adreviewed,
                               long plusatrid, long plusameterid,
                               java.util.Date activedate) throws RemoteException,
        MXException
   {
   	   MboRemote lfEvent = lfEventSet.add();
    
       lfEvent.setValue("assetid", assetid, NOACCESSCHECK|NOVALIDATION|NOACTION);
       lfEvent.setValue("pmuid", pmuid, NOACCESSCHECK|NOVALIDATION|NOACTION);
       lfEvent.setValue("activedatereviewed",adreviewed,NOACCESSCHECK|NOVALIDATION|NOACTION);
       if ( plusatrid != 0)
       	lfEvent.setValue("trid", plusatrid, NOACCESSCHECK|NOVALIDATION|NOACTION);
       if ( plusameterid != 0)
       	lfEvent.setValue("pmmeterid", plusameterid, NOACCESSCHECK|NOVALIDATION|NOACTION);
       lfEvent.setValue("activedate", activedate, NOACCESSCHECK|NOVALIDATION|NOACTION);
   }

    public java.util.Date getActiveDateForLFEvent()
    	throws MXException, RemoteException
    {
    	MboRemote newAsset = null;
    	// Looks at every time-based event of this PM, active or not, to tell whether this is the
    	// PM's first life event.
    	MboSetRemote allLFEvents = getMboSet("$PLUSALFEVENT_ALL", "PLUSALFEVENT",
											 "pmuid = :pmuid and pmmeterid is null");
		
		if (allLFEvents.getMbo(0) == null)
		{          		
			MboRemote newSub = getMboSet("$PLUSANEWSUB", "PLUSANEWSUB",
										 "assetnum = :assetnum and siteid = :siteid").getMbo(0);
			if (newSub != null)
			{
				newAsset = newSub.getMboSet("$PLUSANEWASSET", "PLUSANEWASSET",
											"plusanewassetid = :newassetid").getMbo(0);
			}
			else
			{
				newAsset = getMboSet("$PLUSANEWASSET", "PLUSANEWASSET",
									 "assetnum = :assetnum and siteid = :siteid").getMbo(0);
			}	        		
		}
		newAsset = null;
		
		if (newAsset != null)
		{
			return newAsset.getDate("receiptdate");
		}
		else
		{
			// Active date order: the PM's own plusaevtactivedate if set, else the master PM's
			// plusastartdate if present, else the current server date.
			if (isNull("plusaevtactivedate"))
			{
				MboRemote masterPM = getMboSet("MASTERPM").getMbo(0);
				if (masterPM != null && ! masterPM.isNull("plusastartdate"))
				{
					return masterPM.getDate("plusastartdate");
				}
				else 
				{	
					return MXServer.getMXServer().getDate();
				}
			}
			else
			{
				return getDate("plusaevtactivedate");
			}
		}
    }

    /**
     * Each PMMETER record must implement PlusAPMMeterRemote because of the cast, and each meter
     * builds its own event. save passes 0, and completion passes the completed work order's id.
     */
    private void createLFEventsForMeters(long workorderID) 
    throws RemoteException, MXException
    {
           MboSetRemote pmMeterSet = this.getMboSet("PMMETER");
    	   for (MboRemote pmMeter = pmMeterSet.moveFirst();
    	      pmMeter != null;
    	      pmMeter = pmMeterSet.moveNext())
    	   {
    	    ((PlusAPMMeterRemote)pmMeter).createLFEvent(this, workorderID);
    	   }        
    }
    
    /**
     * Deletes only open events (no inactive date) for each meter. Closed history stays.
     */
    private void deleteLFEventsForMeters() 
    throws RemoteException, MXException
    {
           MboSetRemote pmMeterSet = this.getMboSet("PMMETER");
    	   for (MboRemote pmMeter = pmMeterSet.moveFirst();
    	      pmMeter != null;
    	      pmMeter = pmMeterSet.moveNext())
    	   {
    		   MboSetRemote lfEventSet = pmMeter.getMboSet( "$PLUSALFEVENT",
                		  "PLUSALFEVENT", "pmmeterid = :pmmeterid and inactivedate is null");
                	lfEventSet.deleteAll();
    	   }        
    }

    /**
     * After the standard delete, removes action records where this PM is primary. When no other PM
     * shares this PM's trid, asset and site, it also deletes the TR asset rows for that trid and
     * asset, so shared TR assets survive.
     */
    public void delete(long modifier) throws MXException, RemoteException 
    {
        super.delete(modifier); 

        //delete all its action records
        getMboSet("PLUSASAPMACTION").deleteAll(modifier);
        
    	if ( !this.isNull("plusatrid") && !this.isNull("assetnum") )
    	{
    		MboSetRemote relatedPMSet = getMboSet("$PLUSAPM_FOR_TRASSET", "PM",
					 "pmuid != :pmuid and plusatrid = :plusatrid and assetnum = :assetnum and siteid = :siteid");
    		MboRemote relatedPM = relatedPMSet.getMbo(0);
    		if ( relatedPM == null )
    		{    			
    			MboRemote asset = this.getMboSet("ASSET").getMbo(0);
    			SqlFormat sqf;
    			sqf = new SqlFormat(this, 
						 "trid = :plusatrid and assetid = :1");
				sqf.setLong(1, asset.getLong("assetid"));
				getMboSet("$PLUSATRASSET", "PLUSATRASSET", sqf.format())
                   .deleteAll(modifier);    			
    		}
    	}
    }

	/**
	 * Refuses deletion while another PM's action lists this PM as secondary. The error names those
	 * primary PMs, for example "PM100,PM200".
	 */
	public void canDelete() throws MXException, RemoteException 
	{
		super.canDelete();

        MboSetRemote saPMActionSet = getMboSet("$PLUSASECONDARYPMACTION",
                                               "PLUSASAPMACTION",
                                               "secondarypmuid = :pmuid and primarypmuid != :pmuid");
        if (saPMActionSet.getMbo(0) != null)
        {
            StringBuffer primaryPMs = new StringBuffer("");
            for (MboRemote saPMAction =
                 saPMActionSet.moveFirst(); saPMAction != null;
                 saPMAction = saPMActionSet.moveNext())
            {
                MboRemote primaryPM = saPMAction.getMboSet("$PRIMARYPM",
                        "PM", "pmuid = :primarypmuid").getMbo(0);
                primaryPMs.append(primaryPM.getString("pmnum") + ",");
            }
            // Drops the trailing comma. The loop has appended at least once because the set was
            // checked to be non-empty.
            primaryPMs.deleteCharAt(primaryPMs.length()-1);
            throw new MXApplicationException("plusapm", "deleteSecondaryPM",
                                             new Object[]{
                                             primaryPMs.toString()});
        }
	}
	
	/**
	 * Blocks generation while an open life event for this asset and PM already has a work order
	 * linked. This keeps each open event tied to a single work order.
	 */
	public void canGenerateWork() throws RemoteException, MXException
  	{
         super.canGenerateWork();
     	SqlFormat sqf = null;
      	sqf = new SqlFormat(this, "assetid = :1 and pmuid = :pmuid and inactivedate is null and workorderid is not null");
      	sqf.setLong(1, this.getLong("asset.assetid"));
        MboRemote lfEvent = getMboSet("$PLUSALFEVENT_GENERATEWO", "PLUSALFEVENT", sqf.format()).getMbo(0);

        if ( lfEvent != null )
        	throw new MXApplicationException("plusapm", "woAlreadyExists");
    }    

    public void generateWork(boolean useFreqCrit, int leadTime) throws RemoteException, MXException 
    {
        super.generateWork(useFreqCrit,leadTime);  
         
        //update all life events relation field workorderid with the work order
        //just created
        MboSetRemote woSet = getMboSet("$PLUSALFEVENT_WORKORDER", "WORKORDER", "pmnum = :pmnum and siteid = :siteid and orgid = :orgid and status = :wostatus and workorderid not in (select workorderid from plusalfevent where workorderid is not null and pmuid = :pmuid)");

	    SqlFormat sqf = new SqlFormat(this, "assetid = :1 and pmuid = :pmuid and inactivedate is null and workorderid is null");
	    sqf.setLong(1, this.getLong("asset.assetid"));       
        
	    // Open events of this PM on its asset that have no work order yet. They are linked in the
	    // loop below.
	    MboSetRemote lfEventSet = getMboSet("$PLUSALFEVENT_ASSOCIATEWO", "PLUSALFEVENT", sqf.format());
        
        MboRemote wo;
        int i = 0;
        // The first work order takes over the unlinked events. Each later one gets copies, so
        // every new work order ends up with its own set of events.
        for (wo = woSet.getMbo(i); wo != null; wo = woSet.getMbo(++i))
        {
        	//If this is not the first workorder created for this PM, PM is child of Actions, we 
        	//Can not simply update existing life events, we have to copy them.
        	if ( i == 0 )
        	{
	        	for (MboRemote lfEvent = lfEventSet.moveFirst();
	             lfEvent != null;
	             lfEvent = lfEventSet.moveNext())
	        	{
	        		lfEvent.setValue("workorderid", wo.getLong("workorderid"), NOACCESSCHECK);
	        	}
        	}
        	else
        	{        		
        		// An empty set (1=2) owned by this PM and joined to its transaction, so the copied
        		// events are saved together with this PM.
        		MboSetRemote lfEventCopySet = MXServer.getMXServer().getMboSet("PLUSALFEVENT", getUserInfo());
        		//Following are required to activate the transaction
        		lfEventCopySet.setWhere("1=2");
                lfEventCopySet.reset();
                lfEventCopySet.setOwner(this);
                lfEventCopySet.setMXTransaction(getMXTransaction());
                // The copied events already carry the first work order's id from the earlier pass.
                // The loop below overwrites it with this work order's id.
                lfEventSet.copy(lfEventCopySet);
                
                for (MboRemote lfEvent = lfEventCopySet.moveFirst();
	             lfEvent != null;
	             lfEvent = lfEventCopySet.moveNext())
	        	{
	        		lfEvent.setValue("workorderid", wo.getLong("workorderid"), NOACCESSCHECK);
	        	}
        		
        	}
        	
        	// Links the TR asset row for this PM's trid and the work order's asset to the work
        	// order, if such a row exists.
        	if (!this.isNull("plusatrid"))
        	{
                long assetID = wo.getLong("ASSET.assetid");
                sqf = new SqlFormat(this, "trid = :plusatrid and assetid = :1");
                sqf.setLong(1, assetID);
                MboRemote trAsset = this.getMboSet("$PLUSATRASSET", "PLUSATRASSET", sqf.format()).getMbo(0);
                
                if (trAsset != null)
                {
                    trAsset.setValue("workorderid", wo.getLong("workorderid"), NOACCESSCHECK);
                }        		
        	}
        	
        	// Uses the first event in the set, in set order, to give the work order its target
        	// completion date.
        	MboRemote lfEvent = lfEventSet.getMbo(0);
        	
        	if (lfEvent != null)
        	{
        		wo.setValue("targcompdate", lfEvent.getDate("duedate"), NOACCESSCHECK);        		
        	}
        }
        
        //Next generate wo for all its children workorders
    	sqf = new SqlFormat(this, "primarypmuid = :pmuid and actiontype = :1");
		// The internal "CREATE WO" action type is translated to its external value before the
		// query.
		sqf.setObject(1, "PLUSASAPMACTION", "ACTIONTYPE", this.getTranslator().toExternalDefaultValue("PLUSAPMACTIONTYPE", "CREATE WO", this));
        MboSetRemote saPMActionSet = getMboSet("$PLUSASAPMACTION_CREATEWO", "PLUSASAPMACTION", sqf.format());
        
        MboRemote saPMAction;
        int j = 0;
        // Only secondary PMs that exist and are ACTIVE generate work. Each one gets this PM's
        // owner before its own generateWork runs, which can cascade further down its own actions.
        for (saPMAction = saPMActionSet.getMbo(j); saPMAction != null; saPMAction = saPMActionSet.getMbo(++j))
        {
            StatefulMboRemote secondaryPM = (StatefulMboRemote)saPMAction.getMboSet("SECONDARYPM").getMbo(0);
            if ( secondaryPM == null || !secondaryPM.getInternalStatus().equalsIgnoreCase("ACTIVE") )
                continue;
            secondaryPM.getThisMboSet().setOwner(this.getOwner());
            ((PlusAPMRemote)secondaryPM).generateWork(useFreqCrit,leadTime);
        }  
    }
    
    /**
     * Applies each action row of this PM to its secondary PM. ACTIVATE, COMPLETE and DEACTIVATE
     * apply only when the secondary is on the same asset and site as this PM. TR asset and own
     * life-event updates follow.
     */
    public void updateUponCompletion(MboRemote completedWO) 
    throws MXException, RemoteException
    {    	
    	super.updateUponCompletion(completedWO);
    	
    	Date now = MXServer.getMXServer().getDate();
        StatefulMboRemote mbo;
        MboSetRemote saPMActionSet = getMboSet("PLUSASAPMACTION");
        
        for (MboRemote saPMAction = saPMActionSet.moveFirst(); saPMAction != null;
             saPMAction = saPMActionSet.moveNext())
        {
            String actionType = getTranslator().toInternalString("PLUSAPMACTIONTYPE", saPMAction.getString("actiontype"), saPMAction);
            mbo = (StatefulMboRemote)saPMAction.getMboSet("SECONDARYPM").getMbo(0);
            // When the secondary is this PM itself, this instance is used so that status changes
            // hit the object being completed rather than a separate copy.
            if (mbo != null && mbo.getUniqueIDValue() == this.getUniqueIDValue())
            {
                //the secondary PM is this PM itself
                mbo = this;
            }

            if (actionType.equalsIgnoreCase("ACTIVATE"))
            {
                if (mbo != null && !mbo.getInternalStatus().equalsIgnoreCase("ACTIVE") &&
                	mbo.getString("assetnum").equals(this.getString("assetnum")) &&
					mbo.getString("siteid").equals(this.getString("siteid")))
                {
                    mbo.setValue("status", getTranslator().toExternalDefaultValue(getStatusListName(),"ACTIVE", this), NOACCESSCHECK);
                }
            }
            else if (actionType.equalsIgnoreCase("COMPLETE"))
            {
                if (mbo != null && mbo.getInternalStatus().equalsIgnoreCase("ACTIVE") &&
                	mbo.getString("assetnum").equals(this.getString("assetnum")) &&
					mbo.getString("siteid").equals(this.getString("siteid")))
                {
                    MboSetRemote woSet = mbo.getMboSet("WORKORDER");
                    String woStatus;
                    int i = 0;
                    for(StatefulMboRemote wo = (StatefulMboRemote)woSet.getMbo(i);  wo != null;
                    	wo = (StatefulMboRemote)woSet.getMbo(++i))
                    {
                       woStatus = wo.getInternalStatus();
                       // Open work orders of the secondary are completed at the server time, and
                       // the set is saved after each one. Work orders already canceled, closed,
                       // completed or in history edit are left alone.
                       if(!woStatus.equals("CAN")  &&  !woStatus.equals("CLOSE") && 
                           !woStatus.equals("COMP") && !woStatus.equals("HISTEDIT"))
                        {
                           wo.changeMaxStatus("COMP", now, null);
                           woSet.save();
                        }
                    }

                    //put all believed claimed life events to claimed status
                    //also create new buckets (copying existing)
                    //do two things:
                    //1) update existing lfevents
                    MboSetRemote lfEventSet = mbo.getMboSet("$PLUSALFEVENT_CLAIM", "PLUSALFEVENT", "pmuid = :pmuid and inactivedate is null");
                    //2) create new lfevents based on those
                    MboSetRemote lfEventRecurSet = mbo.getMboSet("$PLUSALFEVENT_CLAIM_RECUR", "PLUSALFEVENT", "1=2");
                    // Each open event of the secondary is claimed. A replacement with the same
                    // asset, PM, trid, meter and reviewed flag is added with a fresh active date,
                    // then the original is closed with the CLAIMED code, the current time and the
                    // completed work order's id.
                    for (MboRemote lfEvent = lfEventSet.moveFirst(); lfEvent != null;
                    	 lfEvent = lfEventSet.moveNext())
                    {
                    	createLFEvent(lfEventRecurSet, lfEvent.getLong("assetid"),lfEvent.getLong("pmuid"),
    											lfEvent.getBoolean("activedatereviewed"),
    											lfEvent.getLong("trid"),lfEvent.getLong("pmmeterid"),
    											((PlusAPMRemote)mbo).getActiveDateForLFEvent());       	       
                    	
                    	lfEvent.setValue("inactivecode", getTranslator().toExternalDefaultValue("PLUSAINACTIVECODE", "CLAIMED", lfEvent));
                    	lfEvent.setValue("inactivedate", now);
                    	lfEvent.setValue("workorderid", completedWO.getUniqueIDValue());
                    }
                }
            }
            else if (actionType.equalsIgnoreCase("DEACTIVATE"))
            {
                if (mbo != null && mbo.getInternalStatus().equalsIgnoreCase("ACTIVE") &&
                	mbo.getString("assetnum").equals(this.getString("assetnum")) &&
					mbo.getString("siteid").equals(this.getString("siteid")))
                {
                    mbo.setValue("status", getTranslator().toExternalDefaultValue(getStatusListName(), "INACTIVE", this), NOACCESSCHECK);
                }
            }
        }
        
        // TR asset rows tied to the completed work order are set to COMPLETE. Their moc is filled
        // from the description of the PLUSATRMOC domain value "COMPLIED WITH TR" when that value
        // exists.
        if ( !this.isNull("plusatrid") )
        {
        	SqlFormat sqf;
			sqf = new SqlFormat(this, 
					 "trid = :plusatrid and workorderid = :1");
			sqf.setLong(1, completedWO.getLong("workorderid"));

			MboSetRemote trAssetSet = getMboSet("$PLUSATRASSET", "PLUSATRASSET", sqf.format());
			MboSetEnumeration setEnum = new MboSetEnumeration(trAssetSet);

			while (setEnum.hasMoreElements())
			{
				MboRemote trAsset = setEnum.nextMbo();
				trAsset.setValue("status", getTranslator().toExternalDefaultValue("PLUSATRASSETSTATUS", "COMPLETE", this), NOACCESSCHECK | NOVALIDATION | NOACTION);
                sqf = new SqlFormat("domainid = :1 and value = :2");
                sqf.setObject(1, "ALNDOMAIN", "DOMAINID", "PLUSATRMOC");
                sqf.setObject(2, "ALNDOMAIN", "VALUE", "COMPLIED WITH TR");
                MboRemote mocValue = trAsset.getMboSet("$MOCVALUE", "ALNDOMAIN", sqf.format()).getMbo(0);
                
                if (mocValue != null)
                {
                    trAsset.setValue("moc", mocValue.getString("description"), NOACCESSCHECK | NOVALIDATION | NOACTION);
                }
			}
		}  
        
        //update the lifeevent 
        if ( !this.getInternalStatus().equalsIgnoreCase("ACTIVE") )
        	return;
             
        //first updating the current active life active relation with workorderid
        SqlFormat sqf = new SqlFormat(this, "pmuid = :pmuid and pmmeterid is null and workorderid = :1");
        sqf.setLong(1, completedWO.getLong("workorderid"));
        MboSetRemote lfEventSet = getMboSet("$PLUSALFEVENT", "PLUSALFEVENT", sqf.format());

        // A new time-based event is added only if some event without a meter was linked to the
        // completed work order. It is added into that same set.
        if (lfEventSet.count() > 0)
        {
            createLFEvent(lfEventSet);
        }
        
        //initialize creating life events for existing meters 
       this.createLFEventsForMeters( completedWO.getLong("workorderid") );
    }
}
