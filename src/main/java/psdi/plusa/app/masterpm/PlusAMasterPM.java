/*
 * Extends the master PM business object so that adding, copying, deleting, saving and updating
 * also carry the plusa fields, actions and meters. createAssociatedPMs walks the selected assets,
 * attaches any master meters the asset lacks from its open on/off record, adds one PM per asset,
 * and copies master values into it through setupPMFromMaster. It then builds actions that link the
 * new PM to the asset's other PMs and sets its status from those actions. The two-set overload
 * instead rejects masters without an item, and skips any asset or location missing a master meter.
 * updateAssociatedPMs runs the base update, then pushes the plusa fields and meter intervals to
 * associated PMs on the selected sites.
 */
package psdi.plusa.app.masterpm;

import java.rmi.RemoteException;

import psdi.app.asset.AssetSetRemote;
import psdi.app.location.LocOperSetRemote;
import psdi.app.masterpm.MasterPM;
import psdi.app.masterpm.MasterPMMeterRemote;
import psdi.app.masterpm.MasterPMSet;
import psdi.app.pm.PMRemote;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.plusa.app.asset.PlusAAssetMeterRemote;
import psdi.plusa.app.pm.PlusAPMMeterRemote;
import psdi.plusa.app.pm.PlusAPMRemote;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class PlusAMasterPM extends MasterPM implements PlusAMasterPMRemote {

	public PlusAMasterPM(MboSet ms) throws MXException, RemoteException {
		super(ms);
	}

	public void add() throws MXException, RemoteException {
		super.add();
		setValue("plusaintaction", "ABS", 11L);
	}

	public MboRemote copy(MboSetRemote mboset, long mboAddFlags) throws MXException, RemoteException{
		// Field flags are set on the returned copy only, after super.copy has filled it, so this
		// record's own flags stay as they were.
		MboRemote copy = super.copy(mboset, mboAddFlags);
		
		// A zero frequency means the due date expression drives scheduling, so frequency is locked
		// (READONLY) once an expression exists. A nonzero frequency locks the expression instead, so
		// each copy has only one of the two active.
		if ( copy.getDouble("frequency") == 0){
			if ( !copy.isNull("plusaduedateexp")){
				copy.setFieldFlag("frequency", READONLY,true);
			}
		}else{
			// Need theses values in validation
			copy.setFieldFlag(new String[]{"plusawarnint","plusaalertint"}, READONLY,false);
			copy.setFieldFlag("plusaduedateexp", READONLY,true);
		}
				
		return copy;
	}

	public void delete(long accessModifier) throws MXException,	RemoteException {
		// The base delete runs first; the related action, link and apple rows are then removed
		// through sets reached from this record.
		super.delete(accessModifier);
		
		// The related rows are deleted after super.delete, and NOACCESSCHECK is added to every
		// deleteAll so the children go even when the caller's access flags alone would not allow
		// it.
		getMboSet("PLUSACAXMASTERPM").deleteAll(accessModifier|NOACCESSCHECK);
		getMboSet("PLUSALFPMACTION").deleteAll(accessModifier|NOACCESSCHECK);
		
		// :masterpmid is bound from this record, while :1 to :3 are filled below with the three
		// apple types, so only those three types tied to this master PM are selected.
		SqlFormat sqf = new SqlFormat(this,"appletype in (:1,:2,:3) and ry3 = :masterpmid");
		sqf.setObject(1, "PLUSACMAPPLE", "APPLETYPE", "C1");
		sqf.setObject(2, "PLUSACMAPPLE", "APPLETYPE", "C2");
		sqf.setObject(3, "PLUSACMAPPLE", "APPLETYPE", "C3");
		
		MboSetRemote appleSet = getMboSet("$PLUSACMAPPLE","PLUSACMAPPLE", sqf.format());
		
		appleSet.deleteAll(accessModifier|NOACCESSCHECK);
	}
	
	protected void save() throws MXException, RemoteException {
		super.save();
		
		/*
		 * Forcing validate for warning int and alert int fields when the frequency has changed.
		 */
		if ( isModified("frequency")){
			
			if ( !isNull("plusaalertint")){
				// Runs after super.save(), so the alert interval is checked against the frequency
				// as saved. A null alert interval is skipped, because getDouble on it would read as
				// zero.
				setValue("plusaalertint", ((getDouble("plusaalertint")-1) ), 11L);
				// Subtracting then adding one leaves the stored number as it was, for example 5
				// becomes 4 and then 5 again, before validate is called directly on the field.
				setValue("plusaalertint", ((getDouble("plusaalertint")+1) ),11L);
				getMboValue("plusaalertint").validate();
			}

			// Same round trip and validation for the warning interval, again skipped when the
			// field is null.
			if (!isNull("plusawarnint")){
				setValue("plusawarnint", ((getDouble("plusawarnint")-1) ),11L);
				setValue("plusawarnint", ((getDouble("plusawarnint")+1) ),11L);
				getMboValue("plusawarnint").validate();
			}
			
		}
		
	}

	public void createAssociatedPMs(MboSetRemote assetSet) throws MXException, RemoteException {
		// Callers without a reviewed flag get associated PMs marked as reviewed.
		this.createAssociatedPMs(assetSet, true);
	}
	
	public void createAssociatedPMs(MboSetRemote assetSet, boolean reviewed) throws MXException, RemoteException{
		PMRemote newAssocPM = null;
		MboRemote assetMbo = null;
		// The where clause 1=2 matches no rows, so the set starts empty and only holds the new
		// PMs; one set is reused for every asset in the loop.
		MboSetRemote pmSet = getMboSet("$PMS1","PM","1=2");
		
		// For each selected asset, create an associated PM and set it up.
		for (assetMbo=assetSet.moveFirst(); assetMbo!=null; assetMbo=assetSet.moveNext()){
			// Only selected assets get a PM; the rest of the set is passed over.
			if (!assetMbo.isSelected()){
				continue ;
			}

			// Attach to the asset the master pm meters it does not have yet
			attachMissingAssetMeters(assetMbo);

			// Associate PMs to assets only
			pmSet.setAutoKeyFlag(false);
			// Auto-keying is off during add, and the key is generated only after asset and site
			// are set a few lines below, so the key is built for the right site.
			newAssocPM =(PlusAPMRemote)pmSet.add();
			newAssocPM.setValue("assetnum",assetMbo.getString("assetnum"),11L);
			newAssocPM.setValue("siteid", assetMbo.getString("siteid"),11L);
			newAssocPM.setValue("storelocsite", assetMbo.getString("siteid"),11L);
			newAssocPM.generateAutoKey();



			// The master's priority wins; the asset's priority is used only when the master's is
			// null. For example, master null and asset 3 gives 3, while master 2 and asset 3 gives
			// 2.
			if(isNull("priority")){
				newAssocPM.setValue("priority", assetMbo.getInt("priority"),11L);
			}else{
				newAssocPM.setValue("priority", getInt("priority"),11L);
			}


			// Setup the associated Master PM
			setupPMFromMaster(newAssocPM, reviewed);
			
			// Setup PMaction
			setupActions(newAssocPM, assetMbo);
			
			// Check if has relation with action activate, setup status according to this.
			setStatus(assetMbo, newAssocPM);

			
			((PlusAPMRemote)newAssocPM).setReviewed(reviewed);
			
			
			/* Adding message to indicate what pm has been created for a asset */

			Object param[] = new Object[2];
			// The warning message gets the asset and the key generated for the new PM.
			param[0] = newAssocPM.getString("assetnum");
			param[1] = newAssocPM.getString("pmnum");
			
			
			((MasterPMSet)getThisMboSet()).addWarning(new MXApplicationException("MASTERPM", "CreateAssoPM", param));
		}
		
	}

	/*
	 * If, after created assoc PM, have the action "activate" in new pm, set new pm with status INACTIVE
	 * 
	 * If, after created assoc pm, have top asset with relation action ON-activate, set new pm with status INACTIVE
	 * If, after created assoc pm, have bottom asset with relation action OFF-activate, set new pm with status INACTIVE
	 *  
	 */
	private void  setStatus(MboRemote assetMbo, MboRemote newAssocPM)throws MXException, RemoteException {
		
		// First: If has activate
		if ( relatedActionExists(newAssocPM,"ACTIVATE")){
			// The first matching rule decides, and each branch returns. An ACTIVATE action makes
			// the PM inactive whatever the asset's place in the hierarchy. The status is stored as
			// the external value that the translator maps from the internal one.
			newAssocPM.setValue("status",getTranslator().toExternalDefaultValue("PMSTATUS","INACTIVE",newAssocPM));
			return ;
		}else if ( assetMbo.isNull("parent") && relatedActionExists(newAssocPM, "ON-ACTIVATE")){ // TOP asset
			// An asset with no parent counts as top-level; only then does an ON-ACTIVATE action
			// make the PM inactive.
			newAssocPM.setValue("status",getTranslator().toExternalDefaultValue("PMSTATUS","INACTIVE",newAssocPM));
			return ;
		}else if (! assetMbo.isNull("parent") && relatedActionExists(newAssocPM, "OFF-ACTIVATE")){ // BOTTOM asset
			// An asset with a parent counts as bottom-level, where OFF-ACTIVATE plays that role.
			// For example, a child asset with only an ON-ACTIVATE action falls through to ACTIVE.
			newAssocPM.setValue("status",getTranslator().toExternalDefaultValue("PMSTATUS","INACTIVE",newAssocPM));
			return ;
		}
		
		newAssocPM.setValue("status", getTranslator().toExternalDefaultValue("PMSTATUS","ACTIVE",newAssocPM));
		
	}

	/*
	 * Check if a pm have related action for that type... 
	 */
	private boolean  relatedActionExists(MboRemote pm, String actionType) throws RemoteException, MXException{
		// Reads the actions reached from the PM, which include those setupActions has just added
		// to the same relationship.
		MboSetRemote actionSet = pm.getMboSet("PLUSASAPMACTION");
		boolean isActionTypeEqual = false;
		for ( MboRemote action = actionSet.moveFirst(); action != null; action = actionSet.moveNext()){
			// The stored action type is translated to its internal value before comparing, so the
			// external label in the row does not need to equal the internal name passed in.
			isActionTypeEqual = getTranslator().toInternalString("PLUSAPMACTIONTYPE", action.getString("actiontype")).equals(actionType);
			// A match also needs the PM to be the action's secondary, meaning the action points at
			// this PM. Rows built by setupActionsSecondary set secondarypmuid to the new PM's uid,
			// so they can satisfy this.
			if ( isActionTypeEqual && action.getLong("secondarypmuid") == pm.getLong("pmuid")){
				return true;
			}
		}
		
		return false;
		
	}

	private void attachMissingAssetMeters(MboRemote assetMbo)	throws MXException, RemoteException {
		// An on/off record with no off time is treated as the asset's current one.
		SqlFormat sqf = new SqlFormat(assetMbo,"assetid = :assetid and offtime is null");
		MboSetRemote tempSAOnOffSet=getMboSet("$PLUSASAONOFF","PLUSASAONOFF",sqf.format());

		// getMbo(0) gives null when the asset has no open on/off record, and then no meters are
		// attached.
		MboRemote saOnOff = tempSAOnOffSet.getMbo(0);
		// Without an open on/off record there is nothing to attach meters to, so no meters are
		// added.
		if (saOnOff == null) {
			return;
		}
		MboSetRemote assetMeterSet = saOnOff.getMboSet("PLUSAASSETMETER");
		MboRemote masterPmMeter = null;
		PlusAAssetMeterRemote assetMeter = null;
		MboSetRemote masterPmMeterSet = getMboSet("MASTERPMMETER");
		for ( masterPmMeter = masterPmMeterSet.moveFirst(); masterPmMeter != null; masterPmMeter = masterPmMeterSet.moveNext()){


			// A null location means only the asset is checked for the meter; a meter already
			// attached is never added twice by this loop.
			if(!((MasterPMMeterRemote)masterPmMeter).isMeterAttachedToAssetOrLocation(assetMbo.getString("assetnum"), null)){
				assetMeter = (PlusAAssetMeterRemote) assetMeterSet.add();
				assetMeter.setValue("metername", masterPmMeter.getString("metername"));
				// The new asset meter is anchored at the on/off record's on time with a count of
				// zero and marked as estimated.
				assetMeter.setValue("plusaanchordate", saOnOff.getDate("ontime"),11L);
				assetMeter.setValue("plusaanchorcount",0,11L);
				assetMeter.setValue("plusaisestimated", true,11L);
			}
		}
	}
	
	public void setupPMFromMaster(MboRemote pmMbo, boolean reviewed) throws MXException, RemoteException {

		// NOACCESSCHECK sets these values without access checks. The plusa fields below use 11, which
		// also skips validation and actions, so their order does not matter.
		pmMbo.setValue("masterpm", getString("masterpmnum"), NOACCESSCHECK);
		pmMbo.setValue("description", getString("description"), NOACCESSCHECK);
		pmMbo.setValue("description_longdescription", getString("description_longdescription"), NOACCESSCHECK);
		pmMbo.setValue("adjnextdue", getBoolean("adjnextdue"),NOACCESSCHECK);
		pmMbo.setValue("extdate", getDate("extdate"),NOACCESSCHECK);
		pmMbo.setValue("interruptible", getString("interruptible"),NOACCESSCHECK);
		// The job plan is the first sequence entry by interval, or an empty string when the master
		// has no sequence entries.
		pmMbo.setValue("jpnum", getNextJobPlan(),10L);
		pmMbo.setValue("leadtime", getInt("leadtime"),NOACCESSCHECK);
		pmMbo.setValue("usetargetdate", getBoolean("usetargetdate"),NOACCESSCHECK);
		pmMbo.setValue("worktype", getString("worktype"),NOACCESSCHECK);
		pmMbo.setValue("wostatus", getString("wostatus"),NOACCESSCHECK);
		pmMbo.setValue("frequency", getInt("frequency"),NOACCESSCHECK);
		pmMbo.setValue("frequnit", getString("frequnit"),NOACCESSCHECK);
		pmMbo.setValue("nextdate", getDate("nextdate"),NOACCESSCHECK);
		pmMbo.setValue("alertlead", getInt("alertlead"),NOACCESSCHECK);

		pmMbo.setValue("plusawarnint", getString("plusawarnint"),11L);
		pmMbo.setValue("plusastartdate", getString("plusastartdate"),11L);
		pmMbo.setValue("plusaduedateexp", getString("plusaduedateexp"),11L);
		pmMbo.setValue("plusastopdate", getString("plusastopdate"),11L);
		pmMbo.setValue("plusaintaction", getString("plusaintaction"),11L);
		pmMbo.setValue("plusaalertint", getString("plusaalertint"),11L);

		// Active days, sequences and seasons are copied as new rows on the PM's own related sets.
		this.setActiveDays(pmMbo);
		this.setupPMSeqFromMaster(pmMbo);
		this.setupPMSeasonsFromMaster(pmMbo);
		
		// If the pm is associated with an asset or location, copy the master pm meters to it.
		if ( !pmMbo.isNull("assetnum") || !pmMbo.isNull("location")){
			setupPMMeterFromMaster(pmMbo, reviewed);
		}
	}

	private void setupActions(MboRemote pmMbo, MboRemote assetMbo) throws MXException, RemoteException {
		MboSetRemote actionSet = pmMbo.getMboSet("PLUSASAPMACTION");

		// First of all, search all related actions to master pm and search if this action have pm in assoc pm.
		// The ONES that have, setup a action for it.
		
		setupActionsPrimary(pmMbo, assetMbo, actionSet);
		setupActionsSecondary(pmMbo, assetMbo, actionSet);

	}

	private void setupActionsPrimary(MboRemote pmMbo, MboRemote assetMbo,MboSetRemote actionSet) throws MXException, RemoteException {
		// CREATEWO actions are never copied. :masterpmid is bound from this record.
		MboSetRemote masterActionSet = getMboSet("$PLUSALFPMACTION", "PLUSALFPMACTION", "primarypmid = :masterpmid and actiontype <> 'CREATEWO'");
		long secondaryPM = 0L;
		MboRemote masterAction = null;
		MboRemote action = null;

		for ( masterAction = masterActionSet.moveFirst(); masterAction != null; masterAction = masterActionSet.moveNext()){
			// getPM maps the master named in the action to a real PM on the same asset, or to 0
			// when the asset has none; 0 means no action row is created.
			secondaryPM = getPM(masterAction.getLong("secondarypmid"),pmMbo,assetMbo);
			if ( secondaryPM != 0L){
				action = actionSet.add();
				action.setValue("actiontype", masterAction.getString("actiontype"), 11L);
				action.setValue("secondarypmuid", secondaryPM, 11L);
				action.setValue("secondarypm", "X", 11L);
				action.setValue("siteid", assetMbo.getString("siteid"),NOACCESSCHECK);
				action.setValue("orgid", assetMbo.getString("orgid"),NOACCESSCHECK);
			}
		}

	}
	
	private void setupActionsSecondary(MboRemote pmMbo, MboRemote assetMbo,MboSetRemote actionSet) throws MXException, RemoteException {
		// primarypmid <> secondarypmid leaves out actions that point from this master to itself.
		// The primary pass already handles those, so excluding them here stops a second copy from
		// being added.
		MboSetRemote masterActionSet = getMboSet("$PLUSALFPMACTION", "PLUSALFPMACTION", "secondarypmid = :masterpmid and primarypmid <> secondarypmid and actiontype <> 'CREATEWO'");
		long primaryPM = 0L;
		MboRemote masterAction = null;
		MboRemote action = null;
		
		for ( masterAction = masterActionSet.moveFirst(); masterAction != null; masterAction = masterActionSet.moveNext()){
			// The new PM becomes the secondary, and the primary is the asset's PM built from the
			// other master.
			primaryPM = getPM(masterAction.getLong("primarypmid"),pmMbo,assetMbo);
			if ( primaryPM != 0L){
				action = actionSet.add();
				action.setValue("actiontype", masterAction.getString("actiontype"), 11L);
				action.setValue("primarypmuid", primaryPM, 11L);
				action.setValue("secondarypmuid", pmMbo.getLong("pmuid"), 11L);
				action.setValue("secondarypm", "X", 11L);
				action.setValue("siteid", assetMbo.getString("siteid"),NOACCESSCHECK);
				action.setValue("orgid", assetMbo.getString("orgid"),NOACCESSCHECK);
			}
		}

	}

	// Return the pm's related to master pm in the asset. If does not exists return 0L
	private long getPM(long masterPMID, MboRemote pmMbo, MboRemote assetMbo) throws MXException, RemoteException{
		// An action naming this master resolves to the PM being built. For example, with
		// masterpmid 7 and an action whose secondary is 7, the new PM's own uid is returned.
		if (getLong("masterpmid") == masterPMID){
			return pmMbo.getLong("pmuid");
		}

		// Otherwise it looks for an existing PM on the same asset and site whose master has the
		// given id; the bound asset and site come from the asset record.
		SqlFormat sqf = new SqlFormat(assetMbo,"assetnum = :assetnum and siteid = :siteid and exists (select 1 from masterpm where masterpmnum = pm.masterpm and masterpmid = :1)");
		sqf.setLong(1, masterPMID);
		MboSetRemote pmSet = getMboSet("$PM_ACTION", "PM", sqf.format());

		// With no match it returns 0, which the callers read as no PM; when several PMs match,
		// only the first row's uid is used.
		if ( pmSet.getMbo(0) == null){
			return 0L;
		}else{
			return pmSet.getMbo(0).getLong("pmuid");
		}
	}

	private void setupPMMeterFromMaster(MboRemote pmMbo, boolean reviewed)
	throws MXException, RemoteException {
		MboSetRemote pmMeterSet = pmMbo.getMboSet("PMMETER");
		int i= 0;
		MboRemote masterPmMeter = null;
		MboRemote pmMeter = null;
		MboSetRemote masterPmMeterSet = getMboSet("MASTERPMMETER");

		// Index-based walk that stops at the first null from getMbo, so each master meter yields
		// one new PM meter in order.
		for ( masterPmMeter = masterPmMeterSet.getMbo(i); masterPmMeter != null; masterPmMeter = masterPmMeterSet.getMbo(i)){
			pmMeter = pmMeterSet.add();
			setValuesInPMMeter(pmMeter, masterPmMeter);

			((PlusAPMMeterRemote)pmMeter).setReviewed(reviewed);
			i++;
		}
	}

	private void setValuesInPMMeter(MboRemote pmMeter,
			MboRemote masterPMMeter) throws MXException,RemoteException {

		pmMeter.setValue("metername", masterPMMeter.getString("metername"),11L);
		pmMeter.setValue("frequency", masterPMMeter.getInt("frequency"),11L);
		pmMeter.setValue("alertlead", masterPMMeter.getInt("alertlead"),11L);
		pmMeter.setValue("tolerance", masterPMMeter.getString("tolerance"),11L);
		// The master meter's initial reading becomes the PM meter's reading at next work order.
		pmMeter.setValue("readingatnextwo", masterPMMeter.getInt("initialreading"),11L);
		pmMeter.setValue("plusawarnint", masterPMMeter.getDouble("plusawarnint"),11L);
		pmMeter.setValue("plusaalertint", masterPMMeter.getDouble("plusaalertint"),11L);
	}

	private String getNextJobPlan() throws MXException, RemoteException {
		MboRemote mpmSeq = null;
		MboSetRemote mpmSeqSet = getMboSet("MASTERPMSEQ");
		// Sorting by ascending interval makes row 0 the smallest interval. For example, entries
		// with intervals 3 and 1 give the job plan of interval 1.
		mpmSeqSet.setOrderBy("interval asc");
		mpmSeq = mpmSeqSet.getMbo(0);
		if ( mpmSeq != null ){
			return mpmSeq.getString("jpnum");
		}
			
		return "";
	}

	private void setActiveDays(MboRemote pmMbo) throws MXException,
	RemoteException {

		pmMbo.setValue("sunday", getBoolean("sunday"),NOACCESSCHECK);
		pmMbo.setValue("monday", getBoolean("monday"),NOACCESSCHECK);
		pmMbo.setValue("tuesday", getBoolean("tuesday"),NOACCESSCHECK);
		pmMbo.setValue("wednesday", getBoolean("wednesday"),NOACCESSCHECK);
		pmMbo.setValue("thursday", getBoolean("thursday"),NOACCESSCHECK);
		pmMbo.setValue("friday", getBoolean("friday"),NOACCESSCHECK);
		pmMbo.setValue("saturday", getBoolean("saturday"),NOACCESSCHECK);
	}

	private void setupPMSeqFromMaster(MboRemote pmMbo)
	throws MXException, RemoteException {

		MboSetRemote masterPmSeqSet = getMboSet("MASTERPMSEQ");
		MboSetRemote pmSeqSet = pmMbo.getMboSet("PMSEQUENCE");

		MboRemote pmSeq = null;
		MboRemote masterPmSeq = null;
		int j = 0;

		// Copies each master sequence entry in turn until getMbo returns null; an empty master set
		// adds no sequence rows.
		for (masterPmSeq = masterPmSeqSet.getMbo(j); masterPmSeq != null; masterPmSeq = masterPmSeqSet.getMbo(j)) {
			pmSeq = pmSeqSet.add();

			setValuesInPMSeq(pmSeq, masterPmSeq);
			j++;
		}
	}

	private void setupPMSeasonsFromMaster(MboRemote pmMbo) throws MXException,
	RemoteException {

		MboSetRemote mPmSeasonsSet = getMboSet("MASTERPMSEASONS");
		MboSetRemote pmSeasonsSet = pmMbo.getMboSet("PMSEASONS");

		MboRemote pmSeasons = null;
		MboRemote masterPmSeasons = null;
		int j = 0;

		// Same walk for seasons, one new season row for each master season.
		for (masterPmSeasons = mPmSeasonsSet.getMbo(j); masterPmSeasons != null; masterPmSeasons = mPmSeasonsSet.getMbo(j)) {
			pmSeasons = pmSeasonsSet.add();

			setValuesInPMSeasons(pmSeasons, masterPmSeasons);
			j++;
		}

	}

	private void setValuesInPMSeq(MboRemote pmSeq, MboRemote masterPmSeq)
	throws MXException, RemoteException {
		pmSeq.setValue("jpnum", masterPmSeq.getString("jpnum"), NOACCESSCHECK);
		pmSeq.setValue("interval", masterPmSeq.getInt("interval"),NOACCESSCHECK);
	}

	private void setValuesInPMSeasons(MboRemote assocPMSeasonsMbo,
			MboRemote mPMSeasonsMbo) throws MXException, RemoteException {
		assocPMSeasonsMbo.setValue("endmonth", mPMSeasonsMbo.getString("endmonth"), NOACCESSCHECK);
		assocPMSeasonsMbo.setValue("endday", mPMSeasonsMbo.getInt("endday"), NOACCESSCHECK);
		assocPMSeasonsMbo.setValue("startmonth", mPMSeasonsMbo.getString("startmonth"), NOACCESSCHECK);
		assocPMSeasonsMbo.setValue("startday", mPMSeasonsMbo.getInt("startday"), NOACCESSCHECK);
	}

	/* 
	 * Override parent function because needed updates specifics columns
	 *
	 */
	public void updateAssociatedPMs(MboSetRemote siteSet) throws MXException, RemoteException{
		// The base class updates the associated PMs first; the loop below then adds the
		// plusa-specific columns.
		super.updateAssociatedPMs(siteSet);
		
		int index = 0;
		MboRemote siteMbo = siteSet.getMbo(index);
		String masterPmnum = getString("masterpmnum");

		while (siteMbo != null) {
			// Sites not selected are passed over, but the index still advances at the loop end.
			if (siteMbo.isSelected() ) {
				
				String siteid = siteMbo.getString("siteid");

				// PMs flagged to override master updates are left out, and only this master's PMs
				// on the current site are chosen.
				SqlFormat sqf = new SqlFormat(this, "masterpm = :1 and overridemasterupd=:no and siteid=:2");
				sqf.setObject(1, "PM", "MASTERPM", masterPmnum);
				sqf.setObject(2, "PM", "SITEID", siteid);

				MboSetRemote assocPMSet = getMboSet("$PM", "PM", sqf.format());

				if (!assocPMSet.isEmpty()) {
					int pmIndex = 0;
					MboRemote pmMbo = assocPMSet.getMbo(pmIndex);
					while (pmMbo != null) {
						pmMbo.setValue("plusawarnint", getString("plusawarnint"),11L);
						pmMbo.setValue("plusastartdate", getString("plusastartdate"),11L);
						pmMbo.setValue("plusaduedateexp", getString("plusaduedateexp"),11L);
						pmMbo.setValue("plusastopdate", getString("plusastopdate"),11L);
						pmMbo.setValue("plusaintaction", getString("plusaintaction"),11L);
						pmMbo.setValue("plusaalertint", getString("plusaalertint"),11L);

						// Meter intervals are refreshed for each PM before the whole site's set is
						// saved once.
						plusaUpdateAssocPMMeter(pmMbo);
						pmIndex++;
						pmMbo = assocPMSet.getMbo(pmIndex);
					}
					// Saved per site, so the changes for one site are stored before the next
					// site's PMs are read.
					assocPMSet.save();
				}
			}

			index++;
			siteMbo = siteSet.getMbo(index);
		}
		
		((MboSet)getThisMboSet()).addWarning(new MXApplicationException("plusamaspm", "pmUpdateSuccess"));
	}
	

	 public void createAssociatedPMs(MboSetRemote assetSet,
		  MboSetRemote locSet) throws MXException, RemoteException {
		  // A master with no item number fails here before either set is read, so no PMs are
		  // created at all.
		  canCreateAssociatedPMs();
		  // A null or empty set is skipped, so either argument may be left out.
		  if (assetSet != null && !assetSet.isEmpty()) {
		   createAssocPM(assetSet);
		  }
		  if (locSet != null && !locSet.isEmpty()) {
		   createAssocPM(locSet);
		  }
	 }

	 private void canCreateAssociatedPMs() throws MXException,
	   RemoteException {
		  if (isNull("itemnum")) {
		   throw new MXApplicationException("MASTERPM",
		     "cannotCreateAssocPM");
		  }
	 }

	 private void createAssocPM(MboSetRemote assocSet) throws MXException,
	   RemoteException {
		  boolean assetAssoc = false;
		  boolean locAssoc = false;
		  
		  // Asset and location sets are told apart by type; when neither matches, the record's key
		  // stays an empty string and no asset or location is set on the PM.
		  if (assocSet instanceof AssetSetRemote) {
			  assetAssoc = true;
		  }
		  
		  if (assocSet instanceof LocOperSetRemote) {
			  locAssoc = true;
		  }
		  
		  // The same empty-set trick as in the asset overload: 1=2 gives a set that holds only the
		  // new PMs.
		  MboSetRemote pmSet = getMboSet("$PMS1", "PM",
		    "1=2");
		  
		  PMRemote newAssocPM = null;
		  String assetnum = null;
		  String location = null;
		  
		  MasterPMSet mpmSet = (MasterPMSet) this.getThisMboSet();
		  
		  int index = 0;
		  MboRemote assocMbo = assocSet.getMbo(index);
		  
		  while (assocMbo != null) {

			   // The index must advance before continue, or the while loop would read the same row
			   // again forever.
			   if (!assocMbo.isSelected()) {
			    index++;
			    assocMbo = assocSet.getMbo(index);
			    continue;
			   }
			   
			   int priority = 0;
			   String arg = "";
			   
			   if (assetAssoc) {
				   assetnum = assocMbo.getString("assetnum");
				   arg = assetnum;
				   // Assets supply their priority field and locations their locpriority field;
				   // either is used only when the master's priority is null.
				   priority = assocMbo.getInt("priority");
			   }
			   
			   if (locAssoc) {
				   location = assocMbo.getString("location");
				   arg = location;
				   priority = assocMbo.getInt("locpriority");
			   }

			   // If not all master pm meters are attached to the asset or
			   // location, warn and skip it
			   if (!checkAllMetersAttached(assetnum, location)) {
				 
			    // When any master meter is missing, a warning naming the asset or location is
			    // added and no PM is created for it.
			    Object param[] = new Object[1];
			    param[0] = arg;
			    mpmSet.addWarning(new MXApplicationException(
			      "MASTERPM", "CanNotCreatePM",
			      param));
			 
			    index++;
			    assocMbo = assocSet.getMbo(index);
			    continue;
			   }

			   // Auto-keying is deferred until the site is set, as in the asset-only path.
			   pmSet.setAutoKeyFlag(false);
			   newAssocPM = (PMRemote) pmSet.add();
			   newAssocPM.setValue("siteid",
			     assocMbo.getString("siteid"), NOACCESSCHECK);
			   newAssocPM.setValue("storelocsite",
			     assocMbo.getString("siteid"),
			     11L);
			   // The key is generated after siteid is set, so it is built for that site.
			   newAssocPM.generateAutoKey();

			   if (assetAssoc) {
				   newAssocPM.setValue("assetnum", arg, NOACCESSCHECK);
			   } else if (locAssoc) {
				   newAssocPM.setValue("location", arg, NOACCESSCHECK);
			   }

				   if (isNull("priority")) {
					   newAssocPM.setValue("priority", priority,
					     NOACCESSCHECK);
				   } else {
					   newAssocPM.setValue("priority", getInt("priority"),
					     NOACCESSCHECK);
				   }

			   newAssocPM.setValue("plusawarnint",
			     getString("plusawarnint"), 11L);
			   newAssocPM.setValue("plusastartdate",
			     getString("plusastartdate"), 11L);
			   newAssocPM.setValue("plusaduedateexp",
			     getString("plusaduedateexp"), 11L);
			   newAssocPM.setValue("plusastopdate",
			     getString("plusastopdate"), 11L);
			   newAssocPM.setValue("plusaintaction",
			     getString("plusaintaction"), 11L);
			   newAssocPM.setValue("plusaalertint",
			     getString("plusaalertint"), 11L);

			   // Setup the associated Master PM
			   setupPMFromMaster(newAssocPM, true);

			   /*
				* Adding message to indicate what pm has been
				* created for a asset or location.
				*/

			   Object param[] = new Object[2];
			   // The message carries the asset number or location and the new PM's key.
			   param[0] = arg;
			   param[1] = newAssocPM.getString("pmnum");

			   mpmSet
			     .addWarning(new MXApplicationException(
			       "MASTERPM", "CreateAssoPM",
			       param));
			  
			   index++;
			   assocMbo = assocSet.getMbo(index);
		  }

	 }

	 /*
	  * Check if all meters of the Masterpm are attached to the asset or
	  * location
	  */

	 private boolean checkAllMetersAttached(String assetnum, String location)
	   throws MXException, RemoteException {

		  int i = 0;
		  MasterPMMeterRemote masterPmMeter;
		  MboSetRemote masterPmMeterSet = getMboSet("MASTERPMMETER");
		  for (masterPmMeter = (MasterPMMeterRemote) masterPmMeterSet
		    .getMbo(i); masterPmMeter != null; masterPmMeter = (MasterPMMeterRemote) masterPmMeterSet
		    .getMbo(i)) {

			   // Returns false on the first meter that is not attached; a master with no meters
			   // passes the check.
			   if (!masterPmMeter.isMeterAttachedToAssetOrLocation(assetnum,
			     location)) {
			    return false;
			   }
			   i++;
		  }
		  return true;
	 }

	/*
	 * Copies the warning and alert intervals of the master pm meters to the
	 * matching meters of an associated pm
	 */
	
	private void plusaUpdateAssocPMMeter(MboRemote myPM) throws RemoteException,MXException {
		MboSetRemote tempAssocPMMeterSet = myPM.getMboSet("PMMETER");
		// The master meters come from the UPDASSOPMMETER relationship rather than MASTERPMMETER.
		MboSetRemote tempMasterPMMeterSet = getMboSet("UPDASSOPMMETER");
		String masterPMMeterName = "";
		
		MboRemote masterPMMeterMbo = tempMasterPMMeterSet.getMbo(0);
		int index = 0;

		while (masterPMMeterMbo != null) {
			masterPMMeterName = masterPMMeterMbo.getString("metername");

			MboRemote pmMeterMbo = tempAssocPMMeterSet.getMbo(0);
			int j = 0;

			while (pmMeterMbo != null) {

				// Names match case-insensitively, and break stops at the first match, so only one
				// PM meter per name is updated; a master meter with no match changes nothing.
				if (pmMeterMbo.getString("metername").equalsIgnoreCase(
					masterPMMeterName)) {

					pmMeterMbo.setValue("plusawarnint",
							masterPMMeterMbo.getString("plusawarnint"),11L);
					pmMeterMbo.setValue("plusaalertint",
							masterPMMeterMbo.getString("plusaalertint"),11L);
					
					break;
				}
				j++;
				pmMeterMbo = tempAssocPMMeterSet.getMbo(j);

			}
			index++;
			// The outer index moves to the next master meter, while the inner scan restarts from
			// row 0 for each one.
			masterPMMeterMbo = tempMasterPMMeterSet.getMbo(index);
		}
	}

}
