package psdi.plusa.app.plusaan;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.plusa.util.PlusASAItemStatus;
import psdi.util.MXException;

/**
 * PlusAANBDIStatus MBO.
 *
 * @see PlusAANBDIStatusSet
 */
public class PlusAANBDIStatus extends Mbo implements PlusAANBDIStatusRemote {
	/**
	 * Revision as loaded, or -1 when it was null, so resetRevision can restore either state.
	 */
	private long originalRevision;

	public PlusAANBDIStatus(MboSet ms) throws RemoteException {
		super(ms);
	}
	
	/**
	 * Initializes the MBO.
	 * This method:
	 * 	1. Stores original revision.
	 *  2. Sets rowcolor attribute (see PlusASAItemStatus for more details).
	 */
	public void init() throws MXException {
		super.init();
		try {
			// The -1 marker means a stored revision of -1 would be restored as null.
			if (isNull("revision"))
				originalRevision = -1;
			else {
				originalRevision = getLong("revision");
			}
			// Flags 11L set rowcolor without triggering validation or action on it.
			setValue("rowcolor", PlusASAItemStatus.getColor(false,
															getString("status")), 
					 11L);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Gets an MBO set.
	 * This method overrides the method inherited from psdi.mbo.Mbo class.
	 * If the caller is the relationship PLUSANBDIMAPPING & the caller's owner
	 * is PLUSASAONOFF, it will return the set based on both columns, runid &
	 * seq from PLUSANBDIMAPPING, of the non-persistent relationship
	 * $PLUSANBDIMAPPING.
	 */
	public MboSetRemote getMboSet(String name) throws MXException,
													  RemoteException {
		MboRemote owner = getOwner();
		if (name.equalsIgnoreCase("PLUSANBDIMAPPING") && owner != null &&
			owner.isBasedOn("PLUSASAONOFF")) {
			long runID = 0;
			String seq = "";
			// Narrative is read as "runid+seq"; for example "42+3.1" gives runid 42 and seq prefix
			// "3.1".
			String nar = getString("narrative");
			// Without a '+', runid stays 0 and seq is empty, so the filter becomes runid = 0 and
			// seq like "%".
			if (nar.indexOf('+') != -1) {
				runID = Long.valueOf(nar.substring(0, nar.indexOf('+')));
				seq = nar.substring(nar.indexOf('+') + 1);
			}
			SqlFormat sqf = new SqlFormat("runid = :1 and seq like :2");
			sqf.setLong(1, runID);
			// The trailing % makes seq a prefix match, so child sequences are included.
			sqf.setObject(2, "PLUSANBDIMAPPING", "SEQ", seq + "%");
			return getMboSet("$PLUSANBDIMAPPING", "PLUSANBDIMAPPING",
							 sqf.format());
		}	
		return super.getMboSet(name);
	}
	
	/**
	 * The method resets the field revision.
	 */
	public void resetRevision() throws RemoteException, MXException {
		if (originalRevision == -1)
			setValueNull("revision", 11L);
		else
			setValue("revision", originalRevision, 11L);
	}
}
