/*
 * Implements a technical-requirement business object whose life cycle follows a status value list:
 * new records start in DRAFT, fields and child sets are locked once the status moves on, and each
 * save matches the status to the supersededby field. The object also decides whether it applies to
 * an asset by checking category serial ranges, the top asset's serial against model rules, build
 * and configuration matches, and the meter-count windows of its maintenance events. The public
 * createAssociatedPMs walks the selected assets and, for each event that applies, adds any missing
 * asset meters and builds a PM record with its status, frequency, meters and links to other PMs,
 * then logs the asset against the requirement. The two meter-count lookups share m_dbConn, and
 * each one frees its connection in a finally block.
 */
package psdi.plusa.app.plusatr;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import psdi.app.common.MboSetEnumeration;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValueInfo;
import psdi.mbo.SqlFormat;
import psdi.mbo.StatefulMbo;
import psdi.mbo.StatusHandler;
import psdi.plusa.app.asset.PlusAAssetMeterRemote;
import psdi.plusa.app.asset.PlusAAssetRemote;
import psdi.plusa.app.pm.PlusAPMSet;
import psdi.plusa.orapiranha.RapCall;
import psdi.plusa.util.PlusACMSRExp;
import psdi.plusa.util.PlusARapDate;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * This is a MboImpl with Implementation for PLUSATR
 */

public class PlusATR extends StatefulMbo implements PlusATRRemote
{	
	/**
	 * Holds the connection most recently taken for a RapCall.calcLife call; it is overwritten on
	 * each use and freed right afterwards, so it carries nothing from one call to the next.
	 */
	private Connection m_dbConn;
	
    /**
     * Constructor
     */
	public PlusATR(MboSet ms)
        throws MXException, RemoteException
    {
        super(ms);
    }

    /**
     * Specific add operations 
     */
    public void add()
         throws MXException, RemoteException
     {
         // super.add() runs first so the record is fully set up before the status is replaced; the
         // internal DRAFT value is translated to its external value in the list returned by
         // getStatusListName.
         super.add();
         //Set the Default Status to DRAFT
         setValue("status", getTranslator().toExternalDefaultValue(getStatusListName(), "DRAFT", this), 11L);  
     }

    
    /**
     * Implementation of the init
     * Set Read Only on fields 
     */
    public void init()
           throws MXException
    {
         super.init();
         
         try 
         {
             // Existing records are locked according to their internal status; a record being
             // added only has the rescission and superseding fields locked.
             if (!toBeAdded())
             {
	        	 //Implement read-only on certain conditions
	        	 String status = getInternalStatus();
	        	 // Any status other than DRAFT, compared case-insensitively, freezes the
	        	 // descriptive fields and all five child sets, so the requirement's content and
	        	 // scope can no longer be edited.
	        	 if (!status.equalsIgnoreCase("DRAFT")) {
	        		 String[] fields = {"publication", "title", "title_longdescription", "type", "narrative", "required",
	        				 "effectivedate", "userkey1", "userkey2", "userkey3", "userkey4"};
	        		 setFieldFlag(fields, READONLY, true);
	        		 
	        		 getMboSet("PLUSATRBUILD").setFlag(READONLY, true);
	        		 getMboSet("PLUSATRBUILDITEM").setFlag(READONLY, true);
	        		 getMboSet("PLUSATRCAT").setFlag(READONLY, true);
	        		 getMboSet("PLUSATREVENT").setFlag(READONLY, true);
	        		 getMboSet("PLUSATRMODEL").setFlag(READONLY, true);
	        	 }
	        	 // Rescission date and superseding publication stay editable only while the record
	        	 // is ACTIVE or SUPERSEDED; for example, DRAFT skips the block above but enters
	        	 // this one, while ACTIVE enters the block above and skips this one.
	        	 if (!status.equalsIgnoreCase("ACTIVE") && !status.equalsIgnoreCase("SUPERSEDED")) {
	        		 String[] fields = {"recisiondate", "supersedingpub"};
	        		 setFieldFlag(fields, READONLY, true);
	        	 }
             }
             // If new record set readOnly flag for rescision/superseded
             else
             {
	    		 String[] fields = {"recisiondate", "supersedingpub"};
	    		 setFieldFlag(fields, READONLY, true);
             }
             
         }
         catch (RemoteException e) 
         {
        	 // A RemoteException while setting flags is printed and swallowed, so init finishes
        	 // with whatever flags were already applied.
        	 e.printStackTrace();
         }
	} 
     
    
    /**
     * Override to add business rules
     */
    protected void save()
          throws MXException, RemoteException
    {
    	// Check if status needs to be changed
    	String status = getTranslator().toInternalString(getStatusListName(), getString("status"));
        // Status and supersededby are matched before the base save: SUPERSEDED with an empty
        // supersededby goes back to ACTIVE, and a filled supersededby forces SUPERSEDED.
        if (isNull("supersededby") && status.equalsIgnoreCase("SUPERSEDED")) 
        {
        	String extStatus = getTranslator().toExternalDefaultValue(getStatusListName(), "ACTIVE", this);
        	changeStatus(extStatus, MXServer.getMXServer().getDate(), null, NOACCESSCHECK);
        }
        else if (!isNull("supersededby") && !status.equalsIgnoreCase("SUPERSEDED")) 
        {
        	String extStatus = getTranslator().toExternalDefaultValue(getStatusListName(), "SUPERSEDED", this);
        	changeStatus(extStatus, MXServer.getMXServer().getDate(), null, 11L);
        	
        	//Delete associated PMs
        	MboSetRemote maintenancePlan = getMboSet("PLUSATREVENT");
        	// Superseding removes the maintenance each event produced: under the event's master
        	// PM, every PM without work orders is deleted along with its ancestor rows, and the
        	// master PM itself is deleted only when all of its PMs went.
        	for (MboRemote trEvent = maintenancePlan.moveFirst(); trEvent != null; trEvent = maintenancePlan.moveNext())
			{
        		MboSetRemote masterPMSet = trEvent.getMboSet("MASTERPM");
				MboRemote masterPM = masterPMSet.getMbo(0);
				if (masterPM != null)
				{
					boolean deleteMasterPM = true;
					MboSetRemote pmSet = masterPM.getMboSet("PM");
					for (MboRemote pm = pmSet.moveFirst(); pm != null; pm = pmSet.moveNext())
					{
						if (pm.getMboSet("WORKORDER").isEmpty())
						{
							// The PM's ancestor rows are deleted first so none of them are left
							// behind for a deleted PM.
							pm.getMboSet("PMANCESTOR").deleteAll(NOACCESSCHECK);
							pm.delete(NOACCESSCHECK);
						}
						else
						{
							// A single PM with work orders is enough to keep the master PM, but
							// the loop goes on so the other PMs without work orders are still
							// deleted.
							deleteMasterPM = false;
						}
					}
					
					if (deleteMasterPM)
						masterPM.delete(NOACCESSCHECK);
				}
			}
        }
        
        // Runs after the status change and PM deletions above, so the record is saved with its
        // matched status.
        super.save();
    }
    
    
    /**
     * Overriding to control behavior of delete 
     */
    public void canDelete()
        throws MXException, RemoteException 
    {
        // Base checks run first; after that, only an ACTIVE requirement is refused, with the
        // plusatr cannotDeleteActive message, while DRAFT, SUPERSEDED and every other status may
        // be deleted.
        super.canDelete();
        
        //Don't allow the deletion of an ACTIVE technical requirement
        if (getTranslator().toInternalString(getStatusListName(), getString("status")).equalsIgnoreCase("ACTIVE"))
        	throw new MXApplicationException("plusatr", "cannotDeleteActive");
    }
    
    public void delete(long accessModifier)
		throws MXException, RemoteException 
    {
    	// The related sets are removed with the same access modifier plus NOACCESSCHECK, so they are cascaded
    	// even when this record is read-only.
    	super.delete(accessModifier);
    	
    	// The child sets are removed only after super.delete has accepted this record, so a
    	// refused delete leaves the children untouched.
    	getMboSet("PLUSATRBUILD").deleteAll(NOACCESSCHECK | accessModifier);
		getMboSet("PLUSATRBUILDITEM").deleteAll(NOACCESSCHECK | accessModifier);
		getMboSet("PLUSATRCAT").deleteAll(NOACCESSCHECK | accessModifier);
		getMboSet("PLUSATREVENT").deleteAll(NOACCESSCHECK | accessModifier);
		getMboSet("PLUSATRMODEL").deleteAll(NOACCESSCHECK | accessModifier);
    }
    
    
    /**
     * duplicate
     * Copies the technical requirement together with its related sets.
     */
    public MboRemote duplicate() 
   		throws MXException, RemoteException
    {
    	//Do a normal copy
    	MboRemote trCopy = copy();
    	
    	//Set relation sets
    	MboSetRemote trBuildItemSet = getMboSet("PLUSATRBUILDITEM");
    	// Each of the six related sets, including DOCLINKS, is copied into the same relation on
    	// the new record, so the duplicate keeps its builds, build items, categories, models,
    	// events and attached documents.
    	trBuildItemSet.copy(trCopy.getMboSet("PLUSATRBUILDITEM"));
    	
    	MboSetRemote trCatSet = getMboSet("PLUSATRCAT");
    	trCatSet.copy(trCopy.getMboSet("PLUSATRCAT"));
    	
    	MboSetRemote trModelSet = getMboSet("PLUSATRMODEL");
    	trModelSet.copy(trCopy.getMboSet("PLUSATRMODEL"));
    	
    	MboSetRemote trBuildSet = getMboSet("PLUSATRBUILD");
    	trBuildSet.copy(trCopy.getMboSet("PLUSATRBUILD"));
    	
    	MboSetRemote trEventSet = getMboSet("PLUSATREVENT");
    	trEventSet.copy(trCopy.getMboSet("PLUSATREVENT"));
    	
    	MboSetRemote doclinksSet = getMboSet("DOCLINKS");
    	doclinksSet.copy(trCopy.getMboSet("DOCLINKS"));

    	return trCopy;
    }
    
    /**
     * Decides which fields are left out when copying
     */
    protected boolean skipCopyField(MboValueInfo mvi)
        	throws RemoteException, MXException
    {
    	// The name is lowercased so STATUS and status both match; publication, rescission,
    	// superseding fields and status are then left out of the copy.
    	String name = mvi.getAttributeName().toLowerCase();
    	
    	//Skip fields that would make no sense to be copied.
        if (name.equals("publication") || name.equals("recisiondate") || name.equals("supersedingpub") 
        		|| name.equals("status") || name.equals("supersededby"))
        		return true;
        else
        	return super.skipCopyField(mvi);
    }
    
    
    /**
     * getStatusHandler()
     * returns the status handler for this maximo Business Object
     */
    protected StatusHandler getStatusHandler()
    {
    	// A new handler bound to this record is created on every call.
    	return (new PlusATRStatusHandler(this));
    }
    
    /**
     * Returns the status history set
     */
    protected MboSetRemote getStatusHistory()
			throws MXException, RemoteException
    {
    	return getMboSet("PLUSATRSTATUS");
    }
    
    /**
     * Returns the name of the status value list
     */
    public String getStatusListName()
    {
    	// This list name is used to translate statuses in add, init, save and canDelete;
    	// createTRAsset uses the same literal directly.
    	return ("PLUSATRSTATUS");
    }
    
    
    /**
     * Checks whether this technical requirement applies to the given asset
     * @param asset
     */
    public boolean assetValid(MboRemote asset)
    		throws MXException, RemoteException 
	{
		// The checks run in order and the first one that fails returns false: category serial
		// range, top-asset serial for the model, build match, then the event meter windows.
		MboRemote trCat = null;
		
		// The serial check runs only when the asset has a serial; the loop reads PLUSATRCAT by
		// index until it reaches the row whose catid equals the asset's plusacatid, or runs past
		// the end and gets null.
		if (!asset.isNull("serialnum")) {
			int i = 0;
			MboSetRemote trCatSet = getMboSet("PLUSATRCAT");
			trCat = trCatSet.getMbo(i);
			while (trCat != null && trCat.getLong("catid") != asset.getLong("plusacatid")) {
				i++;
				trCat = trCatSet.getMbo(i);
			}
			// A missing category row or an empty srexpression means there is no serial
			// restriction, so the asset passes this step.
			if (trCat != null && !trCat.isNull("srexpression") && !serialIsValid(trCat.getString("srexpression"), asset.getString("serialnum")))
				return false;
		}
		
		// Only the first row of each relation is used; without an on/off record, both the model
		// check and the build check are skipped.
		MboRemote saOnOff = asset.getMboSet("PLUSASAONOFF").getMbo(0);
		MboRemote topAsset = asset.getMboSet("PLUSATOPASSET").getMbo(0);
		// The top asset's serial is tested against this requirement's model rule for the on/off
		// record's model; a missing top asset, serial or modelid skips the test.
		if (topAsset != null && !topAsset.isNull("serialnum") && saOnOff != null && !saOnOff.isNull("modelid") && !modelSerialIsValid(saOnOff.getLong("modelid"), topAsset.getString("serialnum")))
			return false;
		
		// When an on/off record exists, this requirement must list that exact build and
		// configuration for the asset's category, otherwise the asset is rejected.
		if (saOnOff != null && !buildExists(saOnOff.getLong("buildid"), saOnOff.getLong("configid"), asset.getLong("plusacatid")))
			return false;
		
		MboSetRemote trEventSet = getMboSet("PLUSATREVENT");
		// With no events there is no meter window to meet; otherwise at least one event must
		// apply, and the loop stops at the first event that does.
		if (trEventSet.getMbo(0) != null)
		{
			boolean applies = false;
			for (MboRemote trEvent = trEventSet.moveFirst(); trEvent != null; trEvent = trEventSet.moveNext())
			{
				if (appliesToAssetMeter(asset, trEvent))
				{
					applies = true;
					break;
				}
			}
			if (!applies)
				return false;
		}
		
		return true;
	}
    
    /**
     * 
     * @param srExpression
     * @param serial
     * @throws MXException
     * @throws RemoteException
     */
    public boolean serialIsValid(String srExpression, String serial)
    		throws MXException, RemoteException
    {
    	//Verify if asset serial fits in srExpression, if latter is not null
    	if (srExpression != null && !srExpression.equals(""))
		{
    		// A null or empty serial also passes; PlusACMSRExp.inRange decides only when both the
    		// expression and the serial are present.
    		if (serial != null && !serial.equals("")) 
    		{
    	    	PlusACMSRExp cmSRExp = new PlusACMSRExp();
    	    	cmSRExp.setExp(srExpression);
    			return cmSRExp.inRange(serial);
    		}
    		else
    			return true;
		}
		else
		return true;
    }
    
    
    /**
     * 
     * @param modelID
     * @param higherSerial
     * @throws MXException
     * @throws RemoteException
     */
    public boolean modelSerialIsValid(long modelID, String higherSerial)
    		throws MXException, RemoteException
    {
    	// :plusatrid is taken from this record, so only this requirement's model rows for the
    	// given model that have an expression are read.
    	SqlFormat sqf = new SqlFormat(this, "trid = :plusatrid and modelid = :1 and srexpression is not null");
    	sqf.setLong(1, modelID);
    	// A separate set is taken from the server; setWhere only takes effect once reset runs the
    	// query.
    	MboSetRemote trModelSet = MXServer.getMXServer().getMboSet("PLUSATRMODEL", getUserInfo());
    	trModelSet.setWhere(sqf.format());
    	trModelSet.reset();
    	MboRemote trModel = trModelSet.getMbo(0);
    	// With no matching model row there is no restriction and the method returns true; if
    	// several rows match, only the first row's expression is checked.
    	if (trModel == null)
    		return true;
    	else 
    	{
    		return (serialIsValid(trModel.getString("srexpression"), higherSerial));
    	}	
    }
    
    
    /**
     * 
     * @param buildID
     * @param configID
     * @param catID
     */
    public boolean buildExists(long buildID, long configID, long catID)
    		throws MXException, RemoteException 
	{
    	// :plusatrid limits the search to this requirement, and the three ids are bound as longs.
    	SqlFormat sqf = new SqlFormat(this, "trid = :plusatrid and buildid = :1 and configid = :2 and catid = :3");
    	sqf.setLong(1, buildID);
    	sqf.setLong(2, configID);
    	sqf.setLong(3, catID);
    	// Whether the first row of the named query set exists decides the result; its values are
    	// never read.
    	MboRemote trBuild = getMboSet("$PLUSATRBUILD", "PLUSATRBUILD", sqf.format()).getMbo(0);
    	if (trBuild == null)
    		return false;
    	else 
    		return true;
	}
    
    
    /**
     * Create the associated PMs to every selected asset who's a techical requirement applies to
     * @throws MXException
     * @throws RemoteException
     */
    public void createAssociatedPMs(MboSetRemote assetSet)
    		throws MXException, RemoteException
    {
    	SqlFormat sqf;
    	
    	//Check we have a workType for Technical Requirements.
    	sqf = new SqlFormat(this, "worktype = :1 and woclass in (select value from synonymdomain where domainid = :2 and maxvalue = :3) and orgid = :orgid");
		// Requires work type TR whose woclass is a WOCLASS synonym of WORKORDER in this
		// organization; without it the run stops with missingTRWorktype before any asset is
		// touched.
		sqf.setObject(1, "WORKTYPE", "WORKTYPE", "TR");
		sqf.setObject(2, "SYNONYMDOMAIN", "DOMAINID", "WOCLASS");
		sqf.setObject(3, "SYNONYMDOMAIN", "MAXVALUE", "WORKORDER");
		if (getMboSet("$WORKTYPE", "WORKTYPE", sqf.format()).getMbo(0) == null)
			throw new MXApplicationException("plusatr", "missingTRWorktype");

    	//Check proper status
		if (!getInternalStatus().equals("ACTIVE"))
    		throw new MXApplicationException("plusatr", "notActive");
    	
    	//Check has maintenance events
    	MboSetRemote trEventSet = getMboSet("PLUSATREVENT");
    	// The ACTIVE status and at least one maintenance event are also checked before any PM is
    	// built.
    	if (trEventSet.isEmpty())
    		throw new MXApplicationException("plusatr", "noMaintEvents");
    	
    	//Create the working sets
    	MboSetRemote pmSet = getMboSet("$PMS1", "PM", "1=2");
    	// Holds top-asset ids so createTran runs once per top asset, even when several selected
    	// assets share the same top asset.
    	HashSet topAssets = new HashSet();
    	
    	//Get list of selected assets
    	Vector selAssets = assetSet.getSelection();

    	//Create the associated PMs 
    	for (int i = 0; i < selAssets.size(); i++)
	    {
    		// The asset's open on/off record, the one with a null offtime, supplies the anchor
    		// date for meters that are added or updated below.
    		MboRemote assetMbo = (MboRemote) selAssets.get(i);
    		
    		sqf = new SqlFormat(assetMbo, "assetid = :assetid and offtime is null");
    		MboRemote saOnOff = assetMbo.getMboSet("$PLUSASAONOFF", "PLUSASAONOFF", sqf.format()).getMbo(0);
    		
    		MboSetRemote assetMeterSet = assetMbo.getMboSet("ASSETMETER");
    		assetMeterSet.moveLast();
    		
    		boolean pmCreated = false;
    		try
    		{
    			for (MboRemote trEvent = trEventSet.moveFirst(); trEvent != null; trEvent = trEventSet.moveNext())
    			{
    				// Each event that applies to the asset produces one PM; events whose count
    				// window excludes the asset are skipped without error.
    				if (appliesToAssetMeter(assetMbo, trEvent))
	    			{
	    				// Missing meters are added to the asset first, so the asset has every
	    				// meter the event names before that event's PM is set up.
	    				attachMissingAssetMeters(assetMeterSet, saOnOff, trEvent);
	    				
	    				createAssociatedPMs(pmSet, assetMbo, trEvent);
	    				
	        			pmCreated = true;
	    			}
    			}
    		}
    		catch (MXException e)
    		{
    			// If building a PM for this asset throws, every PM in the shared set is marked for
    			// deletion and the exception is rethrown, which ends the run.
    			pmSet.deleteAll();
				throw e;
			}

			// Runs even when no PM was created; setupActions only touches PMs whose assetnum
			// matches this asset.
			setupActions(pmSet, assetMbo);
    		
    		if (pmCreated)
    		{
    			//Create the logs
    			String assetID = assetMbo.getString("assetid");
    			// Logs are keyed by the top asset when there is one; for example, two selected
    			// components under the same top asset cause one createTran call but still one
    			// PLUSATRASSET row each.
    			if (!assetMbo.isNull("plusatopassetid"))
    				assetID = assetMbo.getString("plusatopassetid");
    			if (topAssets.add(assetID))
    				((PlusAAssetRemote) assetMbo).createTran();
    				
    			createTRAsset(assetMbo);
    	    	
    			// Saving per asset stores this asset's PMs and actions before the next asset is
    			// processed.
    			pmSet.save();
    		}
	    }
    }
    
    /**
     * 
     * @param assetMbo
     * @param trEvent
     * @throws MXException
     * @throws RemoteException
     */
    private boolean appliesToAssetMeter(MboRemote assetMbo, MboRemote trEvent) 
    		throws MXException, RemoteException
    {
    	// An event with no asset meter id, or whose METERA relation is empty, applies to every
    	// asset.
    	if (trEvent.getLong("assetmeterid") == 0)
    		return true;
		
    	MboRemote meterA = trEvent.getMboSet("METERA").getMbo(0);
    	if (meterA == null)
    		return true;

    	//Check current meter count falls in the range defined by the maintenance event
		SqlFormat sqf = new SqlFormat(assetMbo, "metername = :1 and assetnum = :assetnum and orgid = :orgid and siteid = :siteid");
		// The asset meter is looked up by meter name and by the asset's assetnum, orgid and
		// siteid; if the asset lacks that meter, the event does not apply.
		sqf.setObject(1, "ASSETMETER", "METERNAME", meterA.getString("meterName"));
		MboSetRemote limitMeterSet = MXServer.getMXServer().getMboSet("ASSETMETER", getUserInfo());
		limitMeterSet.setWhere(sqf.format());
		limitMeterSet.reset();
		MboRemote assetMeter = limitMeterSet.getMbo(0);
		
		if (assetMeter == null)
			return false;
		else
		{
			// A meter without an anchor date is treated as applying, with no count check.
			if (assetMeter.isNull("plusaanchordate"))
				return true;
			else
			{
				try
				{
					m_dbConn = getMboServer().getDBConnection(getUserInfo().getConnectionKey());
					// calcLife gets the asset id, meter name, the event's effective date and the
					// site; the event applies when assetfromcount <= count, and also count <=
					// assettocount whenever assettocount is above 0. For example, with from 100
					// and to 500, a count of 50 fails, 300 passes and 600 fails, and with to 0 a
					// count of 600 passes.
					double assetCurrentCount = RapCall.calcLife(m_dbConn, assetMbo.getLong("assetid"), meterA.getString("meterName"),
																trEvent.getDate("effectivedate"), assetMbo.getString("siteid"));
					if (assetCurrentCount < trEvent.getLong("assetfromcount"))
						return false;
					if (trEvent.getLong("assettocount") > 0 && assetCurrentCount > trEvent.getLong("assettocount"))
						return false;
				}
				catch (Exception e)
				{
					// Any exception from the connection or from calcLife is printed and the method
					// reaches the final return true, so the event then counts as applying.
					e.printStackTrace();
				}
				finally
				{
					// The connection is freed by its connection key on every path, including the
					// early false returns from the range checks.
					getMboServer().freeDBConnection(getUserInfo().getConnectionKey());
				}
			}
		}
		
		return true;
    }
    
    
    /**
     * 
     * @param assetMeterSet
     * @param saOnOff
     * @param trEvent
     * @throws MXException
     * @throws RemoteException
     */
    private void attachMissingAssetMeters(MboSetRemote assetMeterSet, MboRemote saOnOff, MboRemote trEvent) 
    	throws MXException, RemoteException
    {
    	// A flag starts true when the event has no such meter, so only the meters the event names
    	// are searched for and created.
    	boolean meterAfound = false;
		boolean meterMfound = false;
	
		MboRemote meterA = trEvent.getMboSet("METERA").getMbo(0);
    	if (meterA == null)
    		meterAfound = true;
		
    	MboRemote meterM = trEvent.getMboSet("METERM").getMbo(0);
    	if (meterM == null)
    		meterMfound = true;
		
    	// The scan stops once both meters are found; a found meter without an anchor date gets the
    	// on/off record's ontime as an estimated anchor with count 0.
    	for (MboRemote assetMeter = assetMeterSet.moveFirst(); assetMeter != null && !(meterAfound && meterMfound); assetMeter = assetMeterSet.moveNext())
    	{
    		// If METERA and METERM name the same meter, one asset meter row meets both checks in
    		// the same pass.
    		if (!meterAfound && meterA.getString("metername").equals(assetMeter.getString("metername")))
    		{
    			meterAfound = true;
    			
    			if (saOnOff != null && assetMeter.isNull("plusaanchordate"))
    			{
	    			assetMeter.setValue("plusaanchordate", saOnOff.getDate("ontime"), 11L);
		    		assetMeter.setValue("plusaanchorcount", 0, 11L);
		    		assetMeter.setValue("plusaisestimated", true, 11L);
    			}
    		}
    		if (!meterMfound && meterM.getString("metername").equals(assetMeter.getString("metername")))
    		{
    			meterMfound = true;
    			
    			if (saOnOff != null && assetMeter.isNull("plusaanchordate"))
    			{
	    			assetMeter.setValue("plusaanchordate", saOnOff.getDate("ontime"), 11L);
		    		assetMeter.setValue("plusaanchorcount", 0, 11L);
		    		assetMeter.setValue("plusaisestimated", true, 11L);
    		    }
    	    }
    	}
    	
    	//Create missing meters
		if (!meterAfound)
    	{
    		// A meter missing from the asset is added under the event's meter name with the same
    		// estimated anchor when an on/off record exists, and avgcalcmethod defaults to the ALL
    		// averaging method.
    		PlusAAssetMeterRemote assetMeter = (PlusAAssetMeterRemote) assetMeterSet.add();
    		assetMeter.setValue("metername", meterA.getString("metername"), 3L);
    		if (saOnOff != null)
    		{
    			assetMeter.setValue("plusaanchordate", saOnOff.getDate("ontime"), 11L);
    			assetMeter.setValue("plusaanchorcount", 0, 11L);
    			assetMeter.setValue("plusaisestimated", true, 11L);
    		}
    		assetMeter.setValue("avgcalcmethod", getTranslator().toExternalDefaultValue("AVERAGEMETHOD", "ALL", assetMeter), 11L);
    	}	
    	if (!meterMfound)
    	{
    		PlusAAssetMeterRemote assetMeter = (PlusAAssetMeterRemote) assetMeterSet.add();
    		assetMeter.setValue("metername", meterM.getString("metername"), 3L);
    		if (saOnOff != null)
    		{
    			assetMeter.setValue("plusaanchordate", saOnOff.getDate("ontime"), 11L);
    			assetMeter.setValue("plusaanchorcount", 0, 11L);
    			assetMeter.setValue("plusaisestimated", true, 11L);
    		}
    		assetMeter.setValue("avgcalcmethod", getTranslator().toExternalDefaultValue("AVERAGEMETHOD", "ALL", assetMeter), 11L);
    	}
    }
    
    /**
     * this function creates the Associated PMs to the selected assets
     * @throws MXException
     * @throws RemoteException
     */
	private void createAssociatedPMs(MboSetRemote pmSet, MboRemote assetMbo, MboRemote trEvent)
    	throws MXException, RemoteException
    {
		// Auto-key generation is off during add, and generateAutoKey is called only after the
		// asset and site are set on the new PM.
		pmSet.setAutoKeyFlag(false);
		MboRemote newAssocPM = pmSet.add();		
		
		newAssocPM.setValue("assetnum", assetMbo.getString("assetnum"), 11L);
		newAssocPM.setValue("siteid", assetMbo.getString("siteid"), 11L);
		newAssocPM.setValue("storelocsite", assetMbo.getString("siteid"), 11L);
		newAssocPM.generateAutoKey();
		
		newAssocPM.setValue("priority", assetMbo.getInt("priority"), NOACCESSCHECK);
		newAssocPM.setValue("description", setDescription(), NOACCESSCHECK);
		newAssocPM.setValue("description_longdescription", getString("narrative"), NOACCESSCHECK);
		newAssocPM.setValue("adjnextdue", false, NOACCESSCHECK);
		newAssocPM.setValue("interruptible", false, NOACCESSCHECK);
		newAssocPM.setValue("leadtime", 0, NOACCESSCHECK);
		newAssocPM.setValue("usetargetdate", false, NOACCESSCHECK);
		// TR is the same work type whose existence the public createAssociatedPMs checks first.
		newAssocPM.setValue("worktype", "TR", 11L);
		newAssocPM.setValue("wostatus", this.getTranslator().toExternalDefaultValue("wostatus", "WSCH", this), NOACCESSCHECK);
		newAssocPM.setValue("alertlead", 0, NOACCESSCHECK);
		newAssocPM.setValue("frequnit", this.getTranslator().toExternalDefaultValue("frequnit", "DAYS", this), NOACCESSCHECK);
        newAssocPM.setValue("plusastartdate", trEvent.getDate("effectivedate"), 11L);
        newAssocPM.setValue("plusaintaction", "PERCENT", 11L);
        newAssocPM.setValue("plusatrid", getLong("plusatrid"), 11L);
        
        // downtime briefly carries the event's recurring flag; setupActions reads it to decide
        // whether to add a DEACTIVATE action.
        newAssocPM.setValue("downtime", trEvent.getBoolean("recurring"), 11L);
		
		MboRemote dueAtMasterPM = null;
		// A master PM is used only when the event sets dueatmasterpmid; it then supplies the
		// schedule that setFrequency copies, in place of the comply-by date.
		if (!trEvent.isNull("dueatmasterpmid"))
			dueAtMasterPM = trEvent.getMboSet("MASTERPM").getMbo(0);
		
		setStatus(trEvent, newAssocPM);
		
		setFrequency(trEvent, newAssocPM, dueAtMasterPM);
		
		setActiveDays(newAssocPM);
		
		setupPMMeter(trEvent, newAssocPM, assetMbo);
		
		// Each created PM queues a warning with its asset number and PM number on the owning
		// PlusATRSet through addWarning.
		Object[] param = {newAssocPM.getString("assetnum"), newAssocPM.getString("pmnum")};
		((PlusATRSet) getThisMboSet()).addWarning(new MXApplicationException("MASTERPM", "CreateAssoPM", param));
    }
    
    /**
     * Builds the description for the associated PM
     * @throws MXException
     * @throws RemoteException
     */
    private String setDescription()
    	throws MXException, RemoteException
    {
    	//Set the Description field for the associated PM
        String sDesc = getString("publication");
        // Each non-null user key is added in order after a hyphen; for example, publication P1
        // with userkey1 A and userkey3 C gives P1-A-C.
        if (!isNull("userkey1"))
        {
        	sDesc = sDesc + "-" + getString("userkey1");
        }
        if (!isNull("userkey2"))
        {
        	sDesc = sDesc + "-" + getString("userkey2");
        }
        if (!isNull("userkey3"))
        {
        	sDesc = sDesc + "-" + getString("userkey3");
        }
        if (!isNull("userkey4"))
        {
        	sDesc = sDesc + "-" + getString("userkey4");
        }
        return sDesc;
    }
    
    /**
     * 
     * @param trEvent
     * @param newAssocPM
     * @throws MXException
     * @throws RemoteException
     */
    private void setStatus(MboRemote trEvent, MboRemote newAssocPM)
    	throws MXException, RemoteException
    {
    	//Set Status
		if (trEvent.getBoolean("isinitial"))
			newAssocPM.setValue("status", this.getTranslator().toExternalDefaultValue("PMSTATUS", "ACTIVE", this));
		else
        	newAssocPM.setValue("status", this.getTranslator().toExternalDefaultValue("PMSTATUS", "INACTIVE", this));	
    }
    
    /**
     * 
     * @param trEvent
     * @param newAssocPM
     * @param dueAtMasterPM
     * @throws MXException
     * @throws RemoteException
     */
    private void setFrequency(MboRemote trEvent, MboRemote newAssocPM, MboRemote dueAtMasterPM)
    	throws MXException, RemoteException
    {
		//Establish when is the PM due
    	newAssocPM.setValue("plusaevtactivedate", trEvent.getDate("effectivedate"), 11L);
        // Without a master PM, the frequency in days comes from the gap between the effective and
        // comply-by dates; without a comply-by date it is 0.
        if (dueAtMasterPM == null)
        {
        	//Due on a certain date
        	if (trEvent.getDate("complybydate") == null)
        	{
        		newAssocPM.setValue("frequency", 0, NOACCESSCHECK);
        	}
        	else
        	{
        		// The double day count from differenceDays is cut down to an int, so 30.7 becomes
        		// 30.
        		double frequency = PlusARapDate.differenceDays(trEvent.getDate("complybydate"), trEvent.getDate("effectivedate"));
        		newAssocPM.setValue("frequency", (int) frequency, NOACCESSCHECK);
        		
        		//Default initial PM Due expression
        		newAssocPM.setValue("plusawarnint", 90, 11L);
        		// The warning and alert intervals 90 and 80 are set only in the comply-by case;
        		// the master PM case copies its own values.
        		newAssocPM.setValue("plusaalertint", 80, 11L);
        	}
        }
        else
        {
        	//Same due satisfies the Master PM
        	//Copy frequency from current master PM
    		String[] src = {"masterpmnum", "usetargetdate", "plusaintaction", "frequency", "frequnit", 
    				      "plusaalertint", "plusawarnint", "nextdate", "extdate", "adjnextdue", "plusaduedateexp"};
    		// src and target match by index; only masterpmnum maps to a different name, masterpm,
    		// and every other field keeps its name.
    		String[] target = {"masterpm", "usetargetdate", "plusaintaction", "frequency", "frequnit", 
    					       "plusaalertint", "plusawarnint", "nextdate", "extdate", "adjnextdue", "plusaduedateexp"};	    					  
    		newAssocPM.copyValue(dueAtMasterPM, src, target, 11L);
    		
    		//Copy Secondary Meters References from Master PM
			MboSetRemote masterPMMeters = dueAtMasterPM.getMboSet("MASTERPMMETER");
			MboSetRemote pmMeters = newAssocPM.getMboSet("PMMETER");
			// Each master PM meter becomes a PM meter with its name, frequency, alert lead and
			// tolerance, and the master's initialreading becomes readingatnextwo.
			for (MboSetEnumeration setEnum = new MboSetEnumeration(masterPMMeters); setEnum.hasMoreElements();)
			{
				MboRemote masterPMMeter = setEnum.nextMbo();
				MboRemote pmMeter = pmMeters.add();
				pmMeter.setValue("metername", masterPMMeter.getString("metername"), NOACCESSCHECK);
				pmMeter.setValue("frequency", masterPMMeter.getInt("frequency"), NOACCESSCHECK);
				pmMeter.setValue("alertlead", masterPMMeter.getInt("alertlead"), NOACCESSCHECK);
				pmMeter.setValue("tolerance", masterPMMeter.getString("tolerance"), NOACCESSCHECK);
				pmMeter.setValue("readingatnextwo", masterPMMeter.getInt("initialreading"), NOACCESSCHECK);
			}
        }
    }


    /**
     * Set Active Days
     * @param newAssocPM
     * @throws MXException
     * @throws RemoteException
     */
    private void setActiveDays(MboRemote newAssocPM)
	throws MXException, RemoteException
{
    	//Set Active days of Week
    	newAssocPM.setValue("sunday", true, NOACCESSCHECK);
    	newAssocPM.setValue("monday", true, NOACCESSCHECK);
    	newAssocPM.setValue("tuesday", true, NOACCESSCHECK);
    	newAssocPM.setValue("wednesday", true, NOACCESSCHECK);
    	newAssocPM.setValue("thursday", true, NOACCESSCHECK);
    	newAssocPM.setValue("friday", true, NOACCESSCHECK);
    	newAssocPM.setValue("saturday", true, NOACCESSCHECK);
    }

    /**
     * Setup PM Meter
     * @param trEvent
     * @param newAssocPM
     * @param assetMbo
     * @throws MXException
     * @throws RemoteException
     */
    private void setupPMMeter(MboRemote trEvent, MboRemote newAssocPM, MboRemote assetMbo)
		throws MXException, RemoteException
	{
		//Set up PM meter
		if (trEvent.getLong("meterid") == 0)
			return;
			
		// An event with meterid 0 or an empty METERM relation gets no PM meter.
		MboRemote meterM = trEvent.getMboSet("METERM").getMbo(0);
		if (meterM == null)
			return;
	
		MboSetRemote pmMeterSet = newAssocPM.getMboSet("PMMETER");
		MboRemote pmMeter = pmMeterSet.add();
		// The new PM meter starts with zero alert lead, tolerance and next reading;
		// setFrequencyMeter fills in its frequency.
		pmMeter.setValue("metername", meterM.getString("metername"), 3L);
		pmMeter.setValue("alertlead", 0, 11L);
		pmMeter.setValue("tolerance", 0, 11L);
		pmMeter.setValue("readingatnextwo", 0, 11L);
		
		setFrequencyMeter(trEvent, pmMeter, assetMbo, meterM.getString("metername"));
	}
	
	/**
	 * 
	 * @param trEvent
	 * @param pmMeter
	 * @param assetMbo
	 * @param meterName
	 * @throws MXException
	 * @throws RemoteException
	 */
	private void setFrequencyMeter(MboRemote trEvent, MboRemote pmMeter, MboRemote assetMbo, String meterName)
			throws MXException, RemoteException
	{
		double frequency = 0;
		
		// With dueatcount, the frequency is what is left to reach the event's target count; for
		// example, a count of 1000 and a current life of 750 gives 250, and a life of 1200 leaves
		// 0.
		if (trEvent.getBoolean("dueatcount"))
		{
			try
			{
				m_dbConn = getMboServer().getDBConnection(getUserInfo().getConnectionKey());
				double count = RapCall.calcLife(m_dbConn, assetMbo.getLong("assetid"), meterName,
						trEvent.getDate("effectivedate"), assetMbo.getString("siteid"));
				if (count < trEvent.getDouble("count"))
					frequency = trEvent.getDouble("count") - count;
			}
			catch(Exception e)
			{
				// A failure is printed and leaves frequency at 0 before the minimum below is
				// applied.
				e.printStackTrace();
			}
			finally
			{
				getMboServer().freeDBConnection(getUserInfo().getConnectionKey());
			}
		}
		else //Due count every asscociated task
		{
			// Otherwise the event's count is used as the meter frequency exactly as it is.
			frequency = trEvent.getDouble("count");
		}
		
		// A zero or negative frequency becomes 0.1, so a target already reached or a failed
		// calcLife still gives a positive meter frequency.
		if (frequency <= 0)
			frequency = 0.1;
		
		pmMeter.setValue("frequency", frequency, NOACCESSCHECK);
		pmMeter.setValue("plusawarnint", 90, 11L);
		pmMeter.setValue("plusaalertint", 80, 11L);
	}
	
	
	/**
	 * 
	 * @param assetMbo
	 * @throws MXException
	 * @throws RemoteException
	 */
	private void createTRAsset(MboRemote assetMbo)
		throws MXException, RemoteException
	{
		// Adds one PLUSATRASSET row per processed asset, with ACTIVE from the PLUSATRSTATUS list
		// and the asset's id, organization and site.
		MboSetRemote trAssetSet = getMboSet("PLUSATRASSET");
	    MboRemote trAsset = trAssetSet.add();
	    trAsset.setValue("trid", getLong("plusatrid"));
	    trAsset.setValue("status", getTranslator().toExternalDefaultValue("PLUSATRSTATUS", "ACTIVE", this));
	    trAsset.setValue("assetid", assetMbo.getLong("assetid"));
	    trAsset.setValue("orgid", assetMbo.getString("orgid"));
	    trAsset.setValue("siteid", assetMbo.getString("siteid"));
	}
	
	/**
	 * For each PM of the asset this adds actions: COMPLETE links to its peers, ACTIVATE links to
	 * inactive PMs when this PM is active, and a DEACTIVATE self-link when the event was not
	 * recurring.
	 */
	private void setupActions(MboSetRemote pmSet, MboRemote assetMbo) 
		throws MXException, RemoteException
	{
		//Establish PM Actions
    	Vector vMbos = ((PlusAPMSet) pmSet).mboVec();
    	for (MboRemote pm = pmSet.moveFirst(); pm != null; pm = pmSet.moveNext())
    	{
    		// Only this asset's PMs are handled, because the set is shared across all selected
    		// assets.
    		if (pm.getString("assetnum").equals(assetMbo.getString("assetnum")))
    		{
	    		MboSetRemote actionSet = pm.getMboSet("PLUSASAPMACTION");
	    		loadActionsComplete(pm, actionSet, vMbos, assetMbo);
	    		
	    		// The status is translated to its internal value before it is compared with
	    		// ACTIVE.
	    		if (getTranslator().toInternalString("PMSTATUS", pm.getString("status")).equals("ACTIVE"))
	    		{
	    			loadActionsActivate(pm, actionSet, vMbos, assetMbo);
	    		}
	    		
	    		if (!pm.getBoolean("downtime"))
	    		{
	    			loadActionsDeactivate(pm, actionSet, assetMbo);
	            }
	    		
	    		//Clear the downtime flag, which temporarily held the event's recurring setting
				pm.setValue("downtime", false);
    		}
    	}
	}
	
	
	private void loadActionsComplete(MboRemote pm, MboSetRemote actionSet, Vector vMbos, MboRemote assetMbo)
			throws MXException, RemoteException
	{
		Iterator i = vMbos.iterator();
    	while (i.hasNext())
    	{
    		MboRemote Mbo =  (MboRemote)i.next();
    		// A COMPLETE action links this PM to every other PM of the same asset with the same
    		// external status; for example, three such PMs get two actions each, six in all.
    		if(Mbo.getString("assetnum").equals(assetMbo.getString("assetnum")) && pm.getLong("pmuid") != Mbo.getLong("pmuid") && pm.getString("status").equals(Mbo.getString("status")))
    		{
    		    MboRemote action = actionSet.add();
    		    action.setValue("actiontype", getTranslator().toExternalDefaultValue("PLUSAPMACTIONTYPE", "COMPLETE", action), 11L);
    		    action.setValue("primarypmuid", pm.getLong("pmuid"), 11L);
    		    action.setValue("secondarypmuid", Mbo.getLong("pmuid"), 11L);
    		    action.setValue("secondarypm", "X", 11L);
    		    action.setValue("siteid", assetMbo.getString("siteid"), NOACCESSCHECK);
    		    action.setValue("orgid", assetMbo.getString("orgid"), NOACCESSCHECK);
    		}
    	}
	}
	
	
	private void loadActionsActivate(MboRemote pm, MboSetRemote actionSet, Vector vMbos, MboRemote assetMbo)
			throws MXException, RemoteException
	{
		Iterator i = vMbos.iterator();
    	while (i.hasNext())
    	{
    		MboRemote Mbo =  (MboRemote)i.next();
    		// ACTIVATE links the active PM to every INACTIVE PM of the same asset; it can never
    		// link to itself, because this PM is active.
    		if(Mbo.getString("assetnum").equals(assetMbo.getString("assetnum")) && getTranslator().toInternalString("PMSTATUS", Mbo.getString("status")).equals("INACTIVE"))
			{
				MboRemote action = actionSet.add();
				action.setValue("actiontype", getTranslator().toExternalDefaultValue("PLUSAPMACTIONTYPE", "ACTIVATE", action), 11L);
				action.setValue("primarypmuid", pm.getLong("pmuid"), 11L);
				action.setValue("secondarypmuid", Mbo.getLong("pmuid"), 11L);
				action.setValue("secondarypm", "X", 11L);
				action.setValue("siteid", assetMbo.getString("siteid"), NOACCESSCHECK);
				action.setValue("orgid", assetMbo.getString("orgid"), NOACCESSCHECK);
    		}
    	}
	}
	
	private void loadActionsDeactivate(MboRemote pm, MboSetRemote actionSet, MboRemote assetMbo)
			throws MXException, RemoteException
	{
		// DEACTIVATE uses the PM as both its primary and secondary, so the action points back to
		// the PM itself.
		MboRemote action = actionSet.add();
		action.setValue("actiontype", getTranslator().toExternalDefaultValue("PLUSAPMACTIONTYPE", "DEACTIVATE", action), 11L);
		action.setValue("primarypmuid", pm.getLong("pmuid"), 11L);
		action.setValue("secondarypmuid", pm.getLong("pmuid"), 11L);
		action.setValue("secondarypm", "X", 11L);
		action.setValue("siteid", assetMbo.getString("siteid"), NOACCESSCHECK);
		action.setValue("orgid", assetMbo.getString("orgid"), NOACCESSCHECK);
	}
}
