/*
 * Keeps one serial range under a catalog. A new range takes its catid from a PlusACACat owner, and
 * copying skips catid, so ranges copied by PlusACACat.duplicate attach to the new catalog.
 * Deleting or undeleting a range deletes or restores the PLUSACMAPPLE rows that refer to it
 * through rx1 or rx3. validateSRExpression checks the expression against the owning catalog's
 * serial format, and PlusACACat.save calls it when that format changes.
 */
package psdi.plusa.app.plusaca;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValueInfo;
import psdi.mbo.SqlFormat;
import psdi.plusa.util.PlusACMSerial;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class PlusACACatSR extends Mbo implements PlusACACatSRRemote
{
	public PlusACACatSR(MboSet ms) throws RemoteException
	{
		super(ms);
	}

	public void add() throws MXException, RemoteException
	{
		super.add();
		MboRemote owner = this.getOwner();

		// With any other owner, catid is left for the caller to fill in.
		if (owner instanceof PlusACACatRemote)
			this.setValue("catid", owner.getLong("plusacacatid"), NOACCESSCHECK);
	}

	/* (non-Javadoc)
	 * @see psdi.mbo.Mbo#skipCopyField(psdi.mbo.MboValueInfo)
	 */
	protected boolean skipCopyField(MboValueInfo mvi) throws RemoteException, MXException
	{
		if (mvi.getName().equalsIgnoreCase("catid"))
			return true;

		return super.skipCopyField(mvi);
	}

	public void delete(long accessModifier) throws MXException, RemoteException
	{
		super.delete(accessModifier);

		// Four appletype values match this range in rx1 and one matches it in rx3; the caller's
		// modifier is passed on unchanged.
		SqlFormat sqf = new SqlFormat(this,
				"(appletype in (:1,:2,:3,:4) and rx1 = :plusacacatsrid) or (appletype = :5 and rx3 = :plusacacatsrid)");
		sqf.setObject(1, "PLUSACMAPPLE", "APPLETYPE", "XE");
		sqf.setObject(2, "PLUSACMAPPLE", "APPLETYPE", "HN");
		sqf.setObject(3, "PLUSACMAPPLE", "APPLETYPE", "C3");
		sqf.setObject(4, "PLUSACMAPPLE", "APPLETYPE", "C6");
		sqf.setObject(5, "PLUSACMAPPLE", "APPLETYPE", "H3");
		MboSetRemote cmApple = this.getMboSet("$PLUSACMAPPLE", "PLUSACMAPPLE", sqf.format());
		cmApple.deleteAll(accessModifier);
	}

	public void undelete() throws MXException, RemoteException
	{
		super.undelete();

		// The same condition as in delete, so undelete restores the rows that delete marked.
		SqlFormat sqf = new SqlFormat(this,
				"(appletype in (:1,:2,:3,:4) and rx1 = :plusacacatsrid) or (appletype = :5 and rx3 = :plusacacatsrid)");
		sqf.setObject(1, "PLUSACMAPPLE", "APPLETYPE", "XE");
		sqf.setObject(2, "PLUSACMAPPLE", "APPLETYPE", "HN");
		sqf.setObject(3, "PLUSACMAPPLE", "APPLETYPE", "C3");
		sqf.setObject(4, "PLUSACMAPPLE", "APPLETYPE", "C6");
		sqf.setObject(5, "PLUSACMAPPLE", "APPLETYPE", "H3");
		MboSetRemote cmApple = this.getMboSet("$PLUSACMAPPLE", "PLUSACMAPPLE", sqf.format());
		cmApple.undeleteAll();
	}

	/**
	 * Validate serial number range expression against the owning catalog's serial format.
	 * The expression is a sequence of serial numbers, each as long as the serial format,
	 * separated by "," or "..".
	 */
	public void validateSRExpression() throws MXException, RemoteException
	{
		// With no expression, no owning catalog or no serial format there is nothing to check, and
		// the method returns quietly.
		if (this.isNull("srexpression"))
			return;

		MboRemote caCat = this.getOwner();
		if (caCat == null || !caCat.isBasedOn("PLUSACACAT"))
			return;

		if (!caCat.isNull("serialformat"))
		{
			String serialFormat = caCat.getString("serialformat");

			String srExpression = getString("srexpression");
			String remainingExp = srExpression;
			boolean inExp = true;
			// Alternates between reading one serial and reading one separator. Example with a
			// 3-character format: "A01..A05,A09" yields A01, "..", A05, ",", A09, and then the
			// string is empty.
			while (!remainingExp.equals(""))
			{
				if (inExp)	// inside the expression
				{
					// A remainder shorter than the format fails at once; otherwise only the next
					// format-length characters go to validateSerial.
					if (remainingExp.length() < serialFormat.length() ||
							!PlusACMSerial.validateSerial(caCat, remainingExp.substring(0, serialFormat.length())))
						throw new MXApplicationException("plusaca", "invalidSRExpressionFormat");

					remainingExp = remainingExp.substring(serialFormat.length());
					inExp = false;
				}
				else	// in between expressions
				{
					// check for comma (,) or two-dots (..)
					if (remainingExp.charAt(0) == ',')
						remainingExp = remainingExp.substring(1);
					else if (remainingExp.charAt(0) == '.' && (remainingExp.length() > 1 && remainingExp.charAt(1) == '.'))
						remainingExp = remainingExp.substring(2);
					else
						throw new MXApplicationException("plusaca", "invalidSRExpressionFormat");
					inExp = true;
				}
			}
		}
	}
}
