/*
 * Extends the PM meter business object so that copying and saving it keep PLUSALFEVENT records in
 * step with the meter. Saving a newly added meter on an ACTIVE PM whose asset has a plusacatid
 * creates an event, and deleting a meter deletes that meter's active events, in both cases before
 * the base save runs. The reviewed flag, set through setReviewed beforehand, goes into each new
 * event's activedatereviewed. The active date is read from the owning PM, which must therefore be
 * a PlusAPMRemote.
 */
package psdi.plusa.app.pm;

import java.rmi.RemoteException;

import psdi.app.pm.PMMeter;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.mbo.StatefulMboRemote;
import psdi.util.MXException;

public class PlusAPMMeter extends PMMeter implements PlusAPMMeterRemote
{
	public PlusAPMMeter(MboSet ms) throws MXException, RemoteException
	{
		super(ms);
	}

	public MboRemote copy(MboSetRemote mboset, long mboAddFlags) throws MXException, RemoteException
	{
		// The base copy runs first, so the field flags below change only the new record.
		MboRemote copy = super.copy(mboset, mboAddFlags);
		// A non-zero frequency makes the copied meter's warning and alert intervals editable
		// again, clearing read-only and required (READONLY).
		if(copy.getDouble("frequency") != 0.0D)
      copy.setFieldFlag(new String[] {"plusawarnint", "plusaalertint"}, READONLY, false);
		return copy;
	}

  /**
   * Defaults to true and changes only through setReviewed.
   */
  private boolean reviewed = true;
  public void setReviewed(boolean rev)
    throws RemoteException
  {
    reviewed = rev;
  }

  public void save()
     throws psdi.util.MXException, RemoteException
   {
     // A new meter on an active PM with a cataloged asset gets an LFEVENT record
     StatefulMboRemote pm = (StatefulMboRemote)getMboSet("PM").getMbo(0);
     // getMbo(0) returns null when the PM relationship is empty, which skips event creation;
     // toBeAdded limits this to new meters.
     if (pm != null && !pm.isNull("assetnum") && !pm.isNull("asset.plusacatid") && toBeAdded())
       if (pm.getInternalStatus().equalsIgnoreCase("ACTIVE")) {
         createLFEvent(pm);
       }

     // Only active rows, those with a null inactivedate, are deleted; inactive history for the
     // meter is kept.
     if (this.toBeDeleted()) {
       getMboSet("$PLUSALFEVENT", "PLUSALFEVENT", "pmmeterid = :pmmeterid and inactivedate is null").deleteAll();
     }
     super.save();
   }

  public void createLFEvent(MboRemote pm)
          throws RemoteException, MXException
  {
    // Passing 0 means only an active event whose workorderid is 0 is ignored when checking for an
    // existing one.
    createLFEvent(pm, 0L);
  }

  public void createLFEvent(MboRemote pm, long workorderID) 
          throws RemoteException, MXException {
    // Example: with workorderID 1234, an active event tied to work order 1234 does not block a new
    // one, but an active event with no work order, or with work order 99, does.
    SqlFormat sqf = new SqlFormat(this, "pmmeterid = :pmmeterid and inactivedate is null and (workorderid is null or workorderid != :1)");
    sqf.setLong(1, workorderID);
    MboSetRemote lfEventSet = getMboSet("$PLUSALFEVENT", "PLUSALFEVENT", sqf.format());

    // Only insert a new LFEVENT if there is no active one for this meter
    if (lfEventSet.getMbo(0) == null)
    {
      MboRemote lfEvent = lfEventSet.add();
      lfEvent.setValue("assetid", pm.getLong("asset.assetid"), 11L);
      lfEvent.setValue("pmuid", pm.getLong("pmuid"), 11L);
      lfEvent.setValue("pmmeterid", getLong("pmmeterid"), 11L);
      lfEvent.setValue("activedatereviewed", this.reviewed, 11L);
      // trid is copied only when the PM has a plusatrid.
      if (!pm.isNull("plusatrid"))
        lfEvent.setValue("trid", pm.getLong("plusatrid"), 11L);
      // The cast throws a ClassCastException if pm is not a PlusAPMRemote.
      lfEvent.setValue("activedate", ((PlusAPMRemote)pm).getActiveDateForLFEvent(), 11L);
    }
  }
}
