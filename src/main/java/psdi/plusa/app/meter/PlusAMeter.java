/*
 * Extends the base meter business object so that deleting or undeleting a meter carries over to
 * the PLUSACMAPPLE records tied to it. Both methods run the inherited operation first. They then
 * build the same where clause, which matches appletype codes C4, C5 and C6 and an ry2 equal to
 * this meter's meterid. Finally they fetch that set and apply the matching bulk delete or undelete
 * to it.
 */
package psdi.plusa.app.meter;

import java.rmi.RemoteException;

import psdi.app.meter.Meter;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.util.MXException;

public class PlusAMeter extends Meter implements PlusAMeterRemote {
	public PlusAMeter(MboSet ms) throws MXException, RemoteException {
		super(ms);
	}

	/**
	 * Delete corresponding PlusACMApple MBO(s) if the Meter MBO gets deleted.
	 */
	public void delete(long accessModifier) throws MXException, RemoteException {
		super.delete(accessModifier);
		// The :meterid placeholder is filled from this meter because SqlFormat is built with this
		// record as its source.
		SqlFormat sqf = new SqlFormat(this, "appletype in (:1,:2,:3) and " +
										"ry2 = :meterid");
		sqf.setObject(1, "PLUSACMAPPLE", "APPLETYPE", "C4");
		sqf.setObject(2, "PLUSACMAPPLE", "APPLETYPE", "C5");
		sqf.setObject(3, "PLUSACMAPPLE", "APPLETYPE", "C6");
		MboSetRemote appleSet = getMboSet("$PLUSACMAPPLE", "PLUSACMAPPLE",
										  sqf.format());
		appleSet.deleteAll(accessModifier);
	}
	
	/**
	 * Undelete corresponding PlusACMApple MBO(s) if the Meter MBO gets
	 * undeleted.
	 */
	public void undelete() throws MXException, RemoteException {
		super.undelete();
		SqlFormat sqf = new SqlFormat(this, "appletype in (:1,:2,:3) and " +
										"ry2 = :meterid");
		sqf.setObject(1, "PLUSACMAPPLE", "APPLETYPE", "C4");
		sqf.setObject(2, "PLUSACMAPPLE", "APPLETYPE", "C5");
		sqf.setObject(3, "PLUSACMAPPLE", "APPLETYPE", "C6");
		MboSetRemote appleSet = getMboSet("$PLUSACMAPPLE", "PLUSACMAPPLE",
										  sqf.format());
		// undeleteAll takes no access modifier, unlike deleteAll above, so the reversal needs
		// nothing from the caller.
		appleSet.undeleteAll();
	}
}
