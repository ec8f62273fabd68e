/*
 * Status rules for records whose status uses the PLUSANEWASSETSTAT domain, with user-facing values
 * first mapped to internal ones through the owning record's translator. canChangeStatus checks a
 * transition against statusChangeMatrix and then a per-target rule. changeStatus rejects
 * back-dated changes and writes status and statusdate. checkUserSecurity requires the application
 * option named after the target status. Every check reads or writes the owning StatefulMbo held in
 * parent.
 */
package psdi.plusa.app.plusanewas.virtual;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.mbo.MboConstants;
import psdi.mbo.StatefulMbo;
import psdi.mbo.StatusHandler;
import psdi.security.ProfileRemote;
import psdi.server.MXServer;
import psdi.util.MXAccessException;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class PlusANAStatusHandler extends StatusHandler {
	/**
	 * Same record as the one handed to the superclass, kept typed as StatefulMbo so the handler
	 * can read and set its attributes.
	 */
	private StatefulMbo parent = null;
	
	
	//Valid status values 
	public static final String DRAFT    = "DRAFT";
	public static final String ACTIVE   = "ACTIVE";
	public static final String INACTIVE = "INACTIVE";
	

	// Helper indices to determine valid status values from matrix when sent as
	// maxvalue
	static final int Draft = 0;
	static final int Active = 1;
	static final int Inactive = 2;
	
	 //Rule for allowable status changes.
	public static boolean[][] statusChangeMatrix = {
		{ false, true, true },
		{ true, false, true },
		{ true, true, false },

	};
	
	//Receives internal Status (maxvalue) and convert them into an integer
	
	static int convertStatusToInt(String internalStatus){
		// Matching ignores case, so "active" gives 1; any value other than the three statuses
		// gives -1.
		if (internalStatus.equalsIgnoreCase(DRAFT)) {
			return Draft;
		}
		if (internalStatus.equalsIgnoreCase(ACTIVE)) {
			return Active;
		}
		if (internalStatus.equalsIgnoreCase(INACTIVE)) {
			return Inactive;
		}
		return -1;
	}
	
	public PlusANAStatusHandler(StatefulMbo sm) {
		super(sm);
		parent = sm;

	}
	
	private void possibleStatusChange(String currentMaxStatus,
			String desiredMaxStatus) throws MXException, RemoteException {
		
		// Rows are the current status and columns the desired one; only the diagonal is false, so
		// ACTIVE to ACTIVE (1,1) is rejected while any move between two different statuses passes.
		if (!statusChangeMatrix[convertStatusToInt(currentMaxStatus)][convertStatusToInt(desiredMaxStatus)]) {
			throw new MXApplicationException("plusanewas", "invalidstatuschange");
		}
	}
	
	public void checkStatusChangeAuthorization(String desiredMaxStatus) throws MXException, RemoteException {
		// Maps the user-facing value to its internal value first, because checkUserSecurity
		// compares internal names.
		String maxStatus = this.parent.getTranslator().toInternalString("PLUSANEWASSETSTAT", desiredMaxStatus);	
		checkUserSecurity(maxStatus);
	}

	public void checkUserSecurity(String desiredMaxStatus) throws MXException, RemoteException {
		// Capturing application name to which this MBO belongs
		String application = parent.getThisMboSet().getApp();

		// With no application name, or a null status, the method returns without any authorization
		// check.
		if ((application != null) && !application.equals("")) {
			if (desiredMaxStatus != null) {
				String optionName=null;  
				// The option name is the status itself, so moving to ACTIVE needs the ACTIVE
				// option; matching here is case-sensitive, and any other value leaves optionName
				// null and ends in notauthorized for the owning record's site.
				if(desiredMaxStatus.equals(DRAFT))
					optionName =DRAFT; 
				else if(desiredMaxStatus.equals(ACTIVE))
					optionName = ACTIVE;
				else if(desiredMaxStatus.equals(INACTIVE))
					optionName = INACTIVE;
				ProfileRemote p = parent.getMboServer().getProfile(parent.getUserInfo());
				if ((optionName!=null)&&p.getAppOptionAuth(application, optionName, parent.getString("siteid"))) {
					return;
				}
				throw new MXAccessException("access", "notauthorized");

			}
		}
	}
	
	public void changeStatus(String currentStatus, String desiredStatus, Date date, String memo) throws MXException, RemoteException {
		super.changeStatus(currentStatus, desiredStatus, date, memo);
		
		boolean nullDate = false;
		// A change dated earlier than the stored statusdate fails, and the error carries the
		// current server date; with no stored statusdate any date passes. This check runs after
		// super.changeStatus has returned.
		if (parent.getDate("statusdate") != null){
			nullDate = date.getTime() < parent.getDate("statusdate").getTime(); 
		}
		
		if (nullDate == true) {
			Date curDate = MXServer.getMXServer().getDate();
			throw new MXApplicationException("plusanewas","statusdate", new String[] { curDate.toString() });
		}
		
		String currentMaxStatus = this.parent.getTranslator().toInternalString("PLUSANEWASSETSTAT", currentStatus);	
		String desiredMaxStatus = this.parent.getTranslator().toInternalString("PLUSANEWASSETSTAT", desiredStatus);
		 
		 // Fields are written only when the internal statuses differ; NOACCESSCHECK lets the write
		 // go through even when status or statusdate is read-only.
		 if (!currentMaxStatus.equals(desiredMaxStatus)) {
			 parent.setValue("status", desiredStatus, MboConstants.NOACCESSCHECK);
			 parent.setValue("statusdate", date, MboConstants.NOACCESSCHECK);
		 }
	}
	
	
	public void canChangeStatus(String currentStatus, String desiredStatus, long accessModifier) throws MXException,RemoteException
	{
		super.canChangeStatus(currentStatus, desiredStatus, accessModifier);
		
		String currentMaxStatus = this.parent.getTranslator().toInternalString("PLUSANEWASSETSTAT", currentStatus);	
		String desiredMaxStatus = this.parent.getTranslator().toInternalString("PLUSANEWASSETSTAT", desiredStatus);
		
		
		 // Is it a valid status change
		possibleStatusChange(currentMaxStatus, desiredMaxStatus);
		 
		 if (desiredMaxStatus.equals(DRAFT)) {
			 canDraft(currentMaxStatus, desiredMaxStatus);
		 } else if (desiredMaxStatus.equals(ACTIVE)) {
			 canActive(currentMaxStatus, desiredMaxStatus);
		 } else if (desiredMaxStatus.equals(INACTIVE)) {
			 canInactive(currentMaxStatus, desiredMaxStatus);
		 } else {
		     //User wants to change status to something other than predefined statuses
		     throw new MXApplicationException("plusanewas", "invalidstatus");
		 }
	}
	
	private void canDraft(String currentStatus, String desiredStatus) throws MXException, RemoteException {
		// Once assetcreated is true the record cannot return to DRAFT; since DRAFT to DRAFT
		// already fails in the matrix, every move to DRAFT is then blocked.
		if (currentStatus.equals(ACTIVE) && this.parent.getBoolean("assetcreated")){
			throw new MXApplicationException("plusanewas", "assetcreated");
		}
		
		if (currentStatus.equals(INACTIVE) && this.parent.getBoolean("assetcreated")){
			throw new MXApplicationException("plusanewas", "assetcreated");
		}
	
	}
	
	/**
	 * Adds no rule, so the matrix alone decides moves to ACTIVE, and likewise canInactive for
	 * INACTIVE.
	 */
	private void canActive(String currentStatus, String desiredStatus) throws MXException, RemoteException {

	}
	
	private void canInactive(String currentStatus, String desiredStatus) throws MXException, RemoteException {
	
	}

}
