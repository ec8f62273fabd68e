/*
 * Enforces and applies status changes for a TR asset record. canChangeStatus compares internal
 * status values and lets ACTIVE move only to COMPLETE and COMPLETE only to ACTIVE. changeStatus
 * writes the new status and toggles whether moc is required. When the change is between those two
 * statuses, it also cascades to the life events of the same asset and TR and to their PMs.
 */
package psdi.plusa.app.plusatr;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.HashSet;

import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.StatefulMbo;
import psdi.mbo.StatefulMboRemote;
import psdi.mbo.StatusHandler;
import psdi.server.MXServer;
import psdi.util.BitFlag;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class PlusATRAssetStatusHandler extends StatusHandler
{
	/**
	 * The same object as the stateful record passed to the base handler, held with its concrete
	 * type so asset-specific calls need no cast.
	 */
	private PlusATRAsset parent;
	
	public PlusATRAssetStatusHandler(StatefulMbo sm)
	{
		super(sm);
		parent = (PlusATRAsset)sm;
	}

	public void checkStatusChangeAuthorization(String desiredStatus)
			throws MXException, RemoteException
	{
	}

	public void canChangeStatus(String currentStatus, String desiredStatus, long accessModifier)
			throws MXException, RemoteException
	{
		// Runs the base checks first; when NOACCESSCHECK is set, the ACTIVE/COMPLETE rule below is
		// skipped.
		super.canChangeStatus(currentStatus, desiredStatus, accessModifier);
		if(new BitFlag(accessModifier).isFlagSet(MboConstants.NOACCESSCHECK))
			return;
		// Get internal status values
		String currentMaxStatus = parent.getTranslator().toInternalString(parent.getStatusListName(),currentStatus);
		// Both values go through the status list translation, so the checks work on internal
		// values whatever the external values are. For example, ACTIVE to COMPLETE passes and
		// ACTIVE to any other value throws. A current status that is neither ACTIVE nor COMPLETE
		// is not limited here.
		String desiredMaxStatus = parent.getTranslator().toInternalString(parent.getStatusListName(),desiredStatus);
		// ACTIVE can only be changed to COMPLETE
		if (((currentMaxStatus.equalsIgnoreCase("ACTIVE")) && (!desiredMaxStatus.equalsIgnoreCase("COMPLETE")))
				||
		// COMPLETE can only be changed to ACTIVE
			((currentMaxStatus.equalsIgnoreCase("COMPLETE")) && (!desiredMaxStatus.equalsIgnoreCase("ACTIVE"))))
		{
			throw new MXApplicationException("contract","invalidstatuschange");
		}

	}

	public void changeStatus(String currentStatus, String desiredStatus,
			Date date, String memo) throws MXException, RemoteException
	{
		// Set the STATUS
		parent.setValue("status", desiredStatus, 11L);
		// Get internal status values
		String currentMaxStatus = parent.getTranslator().toInternalString(parent.getStatusListName(),currentStatus);
		String desiredMaxStatus = parent.getTranslator().toInternalString(parent.getStatusListName(),desiredStatus);
		// Active
		if (desiredMaxStatus.equalsIgnoreCase("ACTIVE"))
		{
			// No Modification of Changes
			parent.setFieldFlag("moc",MboConstants.REQUIRED,false);
			// NOACCESSCHECK keeps access checks on the field from blocking the clearing.
			parent.setValueNull("moc",MboConstants.NOACCESSCHECK);
			
			if (currentMaxStatus.equalsIgnoreCase("COMPLETE"))
			{
				// Reactivate the relevant life events and their PMs
				MboSetRemote lfEventSet = parent.getMboSet("$PLUSALFEVENT", "PLUSALFEVENT", "assetid =:assetid and trid = :trid and inactivedate is not null");
				// Several life events can point at the same PM. HashSet.add returns false for a
				// pmuid already seen, so if two events share pmuid 42, that PM is set ACTIVE only
				// once.
				HashSet pmuids = new HashSet();
				for (MboRemote lfEvent=lfEventSet.moveFirst(); lfEvent!=null; lfEvent=lfEventSet.moveNext())
				{
					// Remove inactive status
					lfEvent.setValueNull("inactivecode",MboConstants.NOACCESSCHECK);
					lfEvent.setValueNull("inactivedate",MboConstants.NOACCESSCHECK);
					// Update each PM only once
					if (pmuids.add(new Long(lfEvent.getLong("pmuid"))))
					{
						StatefulMboRemote pm = (StatefulMboRemote)lfEvent.getMboSet("PLUSAPM").getMbo(0);
						if (pm!=null)
							pm.setValue("status",parent.getTranslator().toExternalDefaultValue(pm.getStatusListName(),"ACTIVE",pm),MboConstants.NOACCESSCHECK);
					}
				}
			}
		}
		// Complete
		else if (desiredMaxStatus.equalsIgnoreCase("COMPLETE"))
		{
			// Modification of Changes is mandatory
			parent.setFieldFlag("moc",MboConstants.REQUIRED,true);
			
			if (currentMaxStatus.equalsIgnoreCase("ACTIVE"))
			{
				// Deactivate the relevant life events and their PMs
				MboSetRemote lfEventSet = parent.getMboSet("$PLUSALFEVENT", "PLUSALFEVENT", "assetid = :assetid and trid = :trid and inactivedate is null");
				HashSet pmuids = new HashSet();
				// Taken once so every life event deactivated in this call gets the same
				// inactivedate.
				Date now = MXServer.getMXServer().getDate();
				for (MboRemote lfEvent=lfEventSet.moveFirst(); lfEvent!=null; lfEvent=lfEventSet.moveNext())
				{
					// Set inactive status
					lfEvent.setValue("inactivecode",parent.getTranslator().toExternalDefaultValue("PLUSAINACTIVECODE","ACKNOWLEDGED",lfEvent),MboConstants.NOACCESSCHECK);
					lfEvent.setValue("inactivedate",now, MboConstants.NOACCESSCHECK);
					// Update each PM only once
					if (pmuids.add(new Long(lfEvent.getLong("pmuid"))))
					{
						// Only the first related PM is used. If there is none, the event is still
						// deactivated but no PM status changes.
						StatefulMboRemote pm = (StatefulMboRemote)lfEvent.getMboSet("PLUSAPM").getMbo(0);
						if (pm!=null)
							pm.setValue("status",parent.getTranslator().toExternalDefaultValue(pm.getStatusListName(),"INACTIVE",pm),MboConstants.NOACCESSCHECK);
					}
				}
			}
		}
	}
}
