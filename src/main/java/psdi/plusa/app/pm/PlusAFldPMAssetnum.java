package psdi.plusa.app.pm;

import java.rmi.RemoteException;

import psdi.app.pm.FldPMAssetnum;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * This is the Pm Assetnum field.  It has validation of primary and secondary PM.
 * It also updates the Assetid of the PM's active LF events.
 */
@SuppressWarnings("serial")
public class PlusAFldPMAssetnum extends FldPMAssetnum {

	/* constructor */
	public PlusAFldPMAssetnum(MboValue mbv) throws MXException {
		super(mbv);
	}
		
	public void validate() throws MXException, RemoteException {
		super.validate();
		
		MboValue mbv = getMboValue();
		Mbo pm = mbv.getMbo();
		
		// Validate the PM Action record
		MboRemote saPMAction = pm.getMboSet("PLUSASAPMACTION").getMbo(0);
		// Any PLUSASAPMACTION row under this PM blocks the asset change outright.
		if (saPMAction != null) {
			// This is a SA PM record
			throw new MXApplicationException("plusapm", "changeAssetPrimaryPM");
		} else {
			// Changing primary and validate is this is secondary PM
			// Get all the Primary PM for the Secondary PM record
			MboSetRemote saPMActionSet = pm.getMboSet(
					"$PLUSASAPMACTION_" + mbv.getString(), "PLUSASAPMACTION",
					"secondarypmuid = :pmuid");
			
			MboRemote primaryPM;
			// When this PM is the secondary of one or more primaries, the error lists their
			// pmnums, e.g. "P1,P2". The trailing comma is removed before throwing.
			if (saPMActionSet.getMbo(0) != null) {
				// get the Pm Number of the Primary PM list
				StringBuffer primaryPMs = new StringBuffer("");
				for (saPMAction = saPMActionSet.moveFirst(); saPMAction != null; saPMAction = saPMActionSet.moveNext()) {
					// get the Primary PM record
					primaryPM = saPMAction.getMboSet("$PRIMARYPM", "PM", "pmuid = :primarypmuid").getMbo(0);
					primaryPMs.append(primaryPM.getString("pmnum") + ",");
				}
				// remove last comma
				primaryPMs.deleteCharAt(primaryPMs.length() - 1);
				throw new MXApplicationException("plusapm",
						"changeAssetSecondaryPM", new Object[] { primaryPMs.toString() });
			} else {
				// only continue if the value is set and the asset has a category
				if (!mbv.isNull() && !pm.isNull("ASSET.plusacatid")) {
					// 2nd JP sequence is not accepted on Asset Categories
					MboRemote pmSequence = pm.getMboSet("PMSEQUENCE").getMbo(1);
					// getMbo(1) is the second PMSEQUENCE row, so a non-null result means there is
					// more than one job plan sequence.
					if (pmSequence != null) {
						throw new MXApplicationException("plusapm", "cmAssetJPSequence"); 
					}
					
					// can't duplicate PM for the same asset
					if (pm.getMboSet("$DUPLICATE_PM", "PM",
							"assetnum = :assetnum and masterpm = :masterpm and pmnum != :pmnum "
							+ "and orgid = :orgid and siteid = :siteid").getMbo(0) != null) {
						// Another PM with a different pmnum already has the same asset, master PM,
						// org and site.
						throw new MXApplicationException("plusapm", "duplicateAssetMasterPM");
					}
				}
			}
		}
	}
	
	/**
	 * Called by action() and over-ride the default action for PMAssetNum field
	 */
	public void action() throws MXException, RemoteException {
		super.action();
		
		MboValue mbv = getMboValue();
		// Runs only when an assetnum is set, so clearing the field leaves the LF events unchanged.
		if (!mbv.isNull()) {
			Mbo pm = mbv.getMbo();
			MboRemote lfEvent, wo;
			// Get all the LF Events filter by pm
			MboSetRemote lfEventSet = pm.getMboSet(
					"$PLUSALFEVENT_ASSETCHANGE", "PLUSALFEVENT", "pmuid = :pmuid");
			// Only events with no inactive date are updated. Non-WO events always take the new
			// asset id. WO events take it only when the work order's assetnum equals the new
			// value.
			for (lfEvent = lfEventSet.moveFirst(); lfEvent != null;
			lfEvent = lfEventSet.moveNext()) {
				// only process inactive = null events
				if (lfEvent.isNull("inactivedate")){
					// If event does not have workorder
					if (lfEvent.isNull("workorderid")) {
						// This is a Non-WO LF Event
						// Proceed with the value change of assetid
						lfEvent.setValue("assetid", pm.getLong("asset.assetid"), 11L);
					} else {
						// This is WO Based LF Event
						// Get the WO filter by workorder id
						wo = lfEvent.getMboSet("$WORKORDER", "WORKORDER",
								"workorderid = :workorderid").getMbo(0);
						// Validate, make sure the PM Assetnum is same with the WO Assetnum
						if (wo != null && mbv.getString().equals(wo.getString("assetnum"))) {
							// Proceed with the value change of assetid
							lfEvent.setValue("assetid", pm.getLong("asset.assetid"), 11L);
						} 
					}
				}
			}
		}
	}
}
