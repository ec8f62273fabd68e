/*
 * Runs deferral status changes for PlusADeferral. canChangeStatus checks the translated old status
 * against a per-target list. changeStatus rejects ACTIVE to SUPERSEDED and keeps the owning work
 * order's scheduled finish in step: activation saves it in origdate and, with adjust set, moves it
 * to extdate, while returning to PENDING or cancelling restores origdate.
 */
package psdi.plusa.app.workorder;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.StatefulMbo;
import psdi.mbo.StatusHandler;
import psdi.server.MXServer;
import psdi.util.MXAccessException;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class PlusADeferralStatusHandler extends StatusHandler {
	   StatefulMbo parent = null;

	/**
	 * Allowed old statuses per target, matched by substring in possibleStatusChange: cancelledList
	 * lets PENDING or ACTIVE become CAN, while SUPERSEDED to CAN fails because indexOf returns -1.
	 */
	private static final String pendingList =     "ACTIVE";
	private static final String activeList =      "PENDING";
	private static final String supersededList =  "ACTIVE";
	private static final String cancelledList =   "PENDING,ACTIVE";
	
	public PlusADeferralStatusHandler(StatefulMbo parent)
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
	    this.validateUserChangeStatus(oldinternalstatus, newinternalstatus);

	    // Shared by all three branches; when no work order matches wonum and siteid, the schedule
	    // is left alone.
	    MboSetRemote pwoSet = parent.getMboSet("$parentwo", "WORKORDER", "wonum = :wonum and siteid = :siteid");
	    MboRemote pwo = null;
	    MboSetRemote defSet;
	    //check if changing from PENDING to ACTIVE
	    if (oldinternalstatus.equals("PENDING") && newinternalstatus.equals("ACTIVE"))
	    {
	      // check if there is another active or superseded deferral for that work order,
	      // if exists, throw error. ONE MUST CHANGE STATUS FIRST.
	      defSet = parent.getMboSet("$deferrals", "PLUSADEF", "wonum = :wonum and siteid = :siteid and plusadefid <> :plusadefid");
	      // Any other ACTIVE or SUPERSEDED deferral on the same work order and site blocks
	      // activation before any field is written.
	      if (!defSet.isEmpty()) {
	        for (MboRemote def = defSet.moveFirst(); def != null; def = defSet.moveNext()) {
	          String statval = MXServer.getMXServer().getMaximoDD().getTranslator().toInternalString("PLUSADEFSTAT", def.getString("STATUS"));
	          // if there is an active or superseded deferral
	          if ((statval.equalsIgnoreCase("ACTIVE")) || (statval.equalsIgnoreCase("SUPERSEDED"))) {
	            throw new MXApplicationException("plusawo", "activePendingDefExists");
	          }
	        }
	      }

	      // origdate must be read before the adjustment below; in the other order it would capture
	      // extdate, and a later revert would restore the extended date. A null scheduled finish
	      // leaves origdate unchanged.
	      if (!pwoSet.isEmpty())
	      {
	        pwo = pwoSet.getMbo(0);
	        if (!pwo.isNull("schedfinish"))
	          parent.setValue("origdate", pwo.getDate("schedfinish"), 3L);
	      }
	      // For example, an origdate of day D with duration 10 gives an extdate of D plus 10 days
	      // in add, and that becomes the scheduled finish.
	      if (parent.getBoolean("adjust") && !pwoSet.isEmpty()) {
	        pwo = pwoSet.getMbo(0);
	        pwo.setValue("schedfinish", parent.getDate("extdate"), 11L);
	      }
	    }

	    //check if changing from ACTIVE to PENDING; change the parent wo
	    if (oldinternalstatus.equals("ACTIVE") && newinternalstatus.equals("PENDING") && !pwoSet.isEmpty())
	    {
	      // Restores the finish saved in origdate, whether or not adjust moved it.
	      pwo = pwoSet.getMbo(0);
	      pwo.setValue("schedfinish", parent.getDate("origdate"), 11L);
	    }

	    //check if changing from anything to Cancel
	    if ((newinternalstatus.equals("CAN")) && (!pwoSet.isEmpty()
			))
	    {
	      // Cancelling from PENDING as well as from ACTIVE writes origdate back.
	      pwo = pwoSet.getMbo(0);
	      pwo.setValue("schedfinish", parent.getDate("origdate"), 11L);
	    }
		}

	  /**
	   * Empty, so this handler adds no authorization check of its own.
	   */
	  @Override
	  public void checkStatusChangeAuthorization(String statusToMaxvalue)
	    throws MXException, RemoteException
	  {
	  }
	
	/**
	 * Targets other than the four listed pass without error.
	 */
	private void possibleStatusChange(String oldstatus,	String newstatus) throws MXException, RemoteException	{
			
			Object[] params = { parent.getString("status") };
			
			if (newstatus.equals("PENDING") && pendingList.indexOf(oldstatus) == -1)
				throw new MXAccessException("plusawo", "pending", params);
			else if (newstatus.equals("ACTIVE") && activeList.indexOf(oldstatus) == -1)
				throw new MXAccessException("plusawo", "active", params);
			else if (newstatus.equals("SUPERSEDED") && supersededList.indexOf(oldstatus) == -1)
				throw new MXAccessException("plusawo", "superseded", params);
			else if (newstatus.equals("CAN") && cancelledList.indexOf(oldstatus) == - 1)
				throw new MXAccessException("plusawo", "can", params);
		}
		
	@Override
		public void canChangeStatus(String oldstatus, String newstatus, long accessModifier)
			throws MXException, RemoteException {
			String oldinternalstatus = parent.getTranslator().toInternalString("PLUSADEFSTAT", oldstatus);
			String newinternalstatus = parent.getTranslator().toInternalString("PLUSADEFSTAT", newstatus);
			possibleStatusChange(oldinternalstatus, newinternalstatus);
		}

	/**
	 * Only ACTIVE to SUPERSEDED is refused here; every other pair passes.
	 */
	protected void validateUserChangeStatus(String oldinternalstatus, String newinternalstatus)	throws MXException, RemoteException {
			Object[] params = { parent.getString("status") };

			if (newinternalstatus.equals("SUPERSEDED") && oldinternalstatus.equals("ACTIVE")) {
				throw new MXAccessException("plusawo", "superseded", params);
			}

		}
	}
