package psdi.plusa.app.workorder;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.StatefulMbo;
import psdi.mbo.StatusHandler;
import psdi.server.MXServer;
import psdi.util.MXAccessException;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * Status rules for extensions. Activating or reverting one also moves the prior record and the
 * work order's schedfinish.
 */
public class PlusADeferralExtStatusHandler extends StatusHandler {
	   StatefulMbo parent = null;

	/**
	 * Each list holds the internal statuses allowed to move into the named status. Checks use
	 * indexOf, so these are substring matches.
	 */
	private static final String pendingList =     "ACTIVE";
	private static final String activeList =      "PENDING";
	private static final String supersededList =  "ACTIVE";
	private static final String cancelledList =   "PENDING,ACTIVE";
	
	public PlusADeferralExtStatusHandler(StatefulMbo parent)
	{
	  super(parent);
	  this.parent = parent;
	}
	
	@Override
		public void changeStatus(
				String oldstatus,
				String newstatus,
				Date statusDate,
				String memo
			)
			throws psdi.util.MXException, java.rmi.RemoteException {

			String oldinternalstatus = parent.getTranslator().toInternalString("PLUSADEFSTAT", oldstatus);
			String newinternalstatus = parent.getTranslator().toInternalString("PLUSADEFSTAT", newstatus);
			// external values of the statuses set on related records
			String externalSuperseded = parent.getTranslator().toExternalDefaultValue("PLUSADEFSTAT", "SUPERSEDED", parent);
			String externalActive = parent.getTranslator().toExternalDefaultValue("PLUSADEFSTAT", "ACTIVE", parent);
			String externalCancelled = parent.getTranslator().toExternalDefaultValue("PLUSADEFSTAT", "CAN", parent);

			// This runs before any related record is changed, so a rejected change leaves the work
			// order and sibling records untouched.
			this.validateUserChangeStatus(oldinternalstatus, newinternalstatus);

			MboRemote priorExtension = null;
			// if changing from PENDING TO ACTIVE
			//     then change the current deferral's superseding, and prior deferral's superseded status
			if (oldinternalstatus.equalsIgnoreCase("PENDING") && newinternalstatus.equalsIgnoreCase("ACTIVE")) {

				MboSetRemote defSet = parent.getMboSet("$deferral", "PLUSADEF", "plusadefid = :plusadefid");
				// The work order is moved only when "adjust" is set. Going back to PENDING below
				// restores it whether or not "adjust" is set.
				if (parent.getBoolean("adjust") && !defSet.isEmpty()) {
					MboRemote defWO = defSet.getMbo(0);
					// change the parent work order schedfinish
					MboSetRemote parentwoSet = defWO.getMboSet("$parentwo", "WORKORDER", "wonum = :wonum and siteid = :siteid");
					if (!parentwoSet.isEmpty()) {
						MboRemote parentwo = parentwoSet.getMbo(0);
						// Modifier 11L is passed because the work order's schedfinish may be
						// read-only at this point.
						parentwo.setValue("schedfinish", parent.getDate("extdate"), 11L);
					}
				}
				// change previous's status if there were a previous
				// else, this is the first, and deferral's status should be changed
				priorExtension = ((PlusADeferralExt)parent).getLastExtension();
				if (priorExtension != null) {
					priorExtension.setValue("status", externalSuperseded, MboConstants.NOACCESSCHECK);
					priorExtension.setValue("statusdate", MXServer.getMXServer().getDate(), MboConstants.NOACCESSCHECK);
				}
				else {
					// get the parent deferral record, and set it to 'superseded'
					MboSetRemote parentDeferralSet = parent.getMboSet("$parentDefSet", "PLUSADEF", "plusadefid = :plusadefid");
					MboRemote parentDef = parentDeferralSet.getMbo(0);
					if (parentDef != null) {
						parentDef.setValue("status", externalSuperseded, MboConstants.NOACCESSCHECK);
						parentDef.setValue("statusdate", MXServer.getMXServer().getDate(), MboConstants.NOACCESSCHECK);
					}
				}
			}

			// if changing from ACTIVE to PENDING,
			//     change this deferral's status, and
			//     the prior extension's status or, if there is no prior extension,
			//          that prior deferral's status
			if (oldinternalstatus.equals("ACTIVE") && newinternalstatus.equals("PENDING")) {
				MboSetRemote childrenDefSet = parent.getMboSet("children", "PLUSADEFEXT", "plusadefid = :plusadefid and extension > :extension");
				// this record cannot be changed to pending when an extension
				// with a higher extension number already exists.
				if (!childrenDefSet.isEmpty()) {
					throw new MXApplicationException("plusawo","pendingChild");
				}
				MboSetRemote defSet = parent.getMboSet("$deferral", "PLUSADEF", "plusadefid = :plusadefid");
				if (!defSet.isEmpty()) {
					MboRemote defWO = defSet.getMbo(0);
					// change the parent work order schedfinish
					MboSetRemote parentwoSet = defWO.getMboSet("$parentwo", "WORKORDER", "wonum = :wonum and siteid = :siteid");
					if (!parentwoSet.isEmpty()) {
						MboRemote parentwo = parentwoSet.getMbo(0);
						// Going back to PENDING restores the work order's finish to where this
						// extension began.
						parentwo.setValue("schedfinish", parent.getDate("origdate"), 11L);
					}
				}
				priorExtension = ((PlusADeferralExt)parent).getLastExtension();
				if (priorExtension != null) {
					priorExtension.setValue("status", externalActive, MboConstants.NOACCESSCHECK);
					priorExtension.setValue("statusdate", MXServer.getMXServer().getDate(), MboConstants.NOACCESSCHECK);
				}
				else {
					// get the parent deferral record, and set it back to 'active'
					MboSetRemote parentDeferralSet = parent.getMboSet("$parentDefSet", "PLUSADEF", "plusadefid = :plusadefid");
					MboRemote parentDef = parentDeferralSet.getMbo(0);
					if (parentDef != null) {
						parentDef.setValue("status", externalActive, MboConstants.NOACCESSCHECK);
						parentDef.setValue("statusdate", MXServer.getMXServer().getDate(), MboConstants.NOACCESSCHECK);
					}
				}
			}

			// if changing to CAN, then the other extensions' status
			//     and deferral's parent's status should be CAN,
			//     the parent's work orders schedfinish should be deferral's parent's origdate
			if (newinternalstatus.equals("CAN")) {
				MboRemote currRecord = null;
				Date currentDate = MXServer.getMXServer().getDate();
				MboSetRemote defSet = parent.getMboSet("$parentDefSet", "PLUSADEF", "plusadefid = :plusadefid");
				MboRemote defWO = defSet.getMbo(0);
				if (defWO != null) {
					defWO.setValue("status", externalCancelled, MboConstants.NOACCESSCHECK);
					defWO.setValue("statusdate", currentDate, MboConstants.NOACCESSCHECK);
					// change the parent work order schedfinish
					MboSetRemote parentwoSet = defWO.getMboSet("$parentwo", "WORKORDER", "wonum = :wonum and siteid = :siteid");
					if (!parentwoSet.isEmpty()) {
						MboRemote parentwo = parentwoSet.getMbo(0);
						parentwo.setValue("schedfinish", defWO.getDate("origdate"), 11L);
					}
				}
				// go to all other extension records, and set to cancel
				MboSetRemote defExtSet = parent.getMboSet("$extensions", "PLUSADEFEXT", "plusadefid = :plusadefid and plusadefextid <> :plusadefextid");
				for (currRecord = defExtSet.moveFirst(); currRecord != null; currRecord = defExtSet.moveNext()) {
					currRecord.setValue("status", externalCancelled, MboConstants.NOACCESSCHECK);
					currRecord.setValue("statusdate", currentDate, MboConstants.NOACCESSCHECK);
				}
			}
		}

	// Check status changes that the user is allowed to make
	@Override
		public void checkStatusChangeAuthorization(String statusToMaxvalue)
			throws MXException, RemoteException {
		}

	// Check that the change of status is possible
	private void possibleStatusChange(String oldstatus,	String newstatus) throws MXException, RemoteException	{
			
			Object[] params = { parent.getString("plusadefid"), parent.getString("status") };
			if (newstatus.equals("PENDING") && pendingList.indexOf(oldstatus) == -1) {
				throw new MXAccessException("plusawo", "pending", params);
			}
			else if (newstatus.equals("ACTIVE") && activeList.indexOf(oldstatus) == -1) {
				throw new MXAccessException("plusawo", "active", params);
			}
			else if (newstatus.equals("SUPERSEDED") && supersededList.indexOf(oldstatus) == -1) {
				throw new MXAccessException("plusawo", "superseded", params);
			}
			else if (newstatus.equals("CAN") && cancelledList.indexOf(oldstatus) == - 1) {
				throw new MXAccessException("plusawo", "can", params);
			}
		}
		
	// Determine whether the user can change the status
	@Override
		public void canChangeStatus(String oldstatus, String newstatus, long accessModifier)
			throws MXException, RemoteException {
			String oldinternalstatus = parent.getTranslator().toInternalString("PLUSADEFSTAT", oldstatus);
			String newinternalstatus = parent.getTranslator().toInternalString("PLUSADEFSTAT", newstatus);
			possibleStatusChange(oldinternalstatus, newinternalstatus);
		}

	// Reject status changes the user is not allowed to make
	protected void validateUserChangeStatus(String oldinternalstatus, String newinternalstatus)	throws MXException, RemoteException {
			Object[] params = { parent.getString("status") };
			
			// superseded can only be changed from code
			if (newinternalstatus.equals("SUPERSEDED")&& oldinternalstatus.equals("ACTIVE"))
				throw new MXAccessException("plusawo", "superseded", params);
			
			// Cancelling an ACTIVE extension is refused while higher-numbered extensions exist;
			// cancelling a PENDING one is not checked here.
			if (newinternalstatus.equals("CAN")&& oldinternalstatus.equals("ACTIVE")) {
	    	MboSetRemote childrenDefSet = parent.getMboSet("children", "PLUSADEFEXT", "plusadefid = :plusadefid and extension > :extension");
	    	// this record cannot be cancelled when an extension with a higher extension number exists
	    	if (!childrenDefSet.isEmpty()) {
					throw new MXApplicationException("plusawo","removePendingChild");
	    		
	    	}
	    }
		}	
	}
