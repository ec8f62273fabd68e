/*
 * Initialises the revision id for records that are not end items. A parent record's revisionid is
 * used first. If that is absent or zero, the end-item build of the record's model is found, and
 * its revision numbered 0 supplies the id. A result of zero leaves the field untouched.
 */
package psdi.plusa.app.plusasa;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.mbo.SqlFormat;
import psdi.util.MXException;

public class PlusAFldSAOnOffRevisionID extends MboValueAdapter
{
	public PlusAFldSAOnOffRevisionID(MboValue mbv)
	{
		super(mbv);
	}
	
	public void initValue() throws MXException, RemoteException
	{
		super.initValue();
		
		PlusASAOnOff saOnOff = (PlusASAOnOff)getMboValue().getMbo();
		// End items get revisionid from PlusAFldSAOnOffIsEndItem, so nothing is derived here.
		if (saOnOff.getBoolean("isenditem"))
		{
			return;
		}
		long revisionID = 0L;
		
		if (saOnOff.parentSAOnOff() != null)
		{
			revisionID = saOnOff.parentSAOnOff().getLong("revisionid");
		}
		if (revisionID == 0L)
		{
			SqlFormat sqf = new SqlFormat(saOnOff, "modelid = :modelid and indicator = :1");
			// The internal indicator value E is translated to its external form to select the
			// model's end-item build.
			sqf.setObject(1, "PLUSACMBUILD", "INDICATOR", getTranslator().toExternalDefaultValue("PLUSACMINDICATOR", "E", saOnOff));
			MboRemote cmBuild = saOnOff.getMboSet("$PLUSACMBUILD_REVISIONID", "PLUSACMBUILD", sqf.format()).getMbo(0);
			if (cmBuild != null)
			{
				sqf = new SqlFormat(cmBuild, "buildid = :plusacmbuildid and revision = :1");
				// Revision 0 of the build is taken, the same choice PlusAFldSAOnOffIsEndItem makes
				// when no end-item configuration exists.
				sqf.setLong(1, 0L);
				MboRemote cmRevision = cmBuild.getMboSet("$PLUSACMREVISION", "PLUSACMREVISION", sqf.format()).getMbo(0);
				if (cmRevision != null)
				{
					revisionID = cmRevision.getUniqueIDValue();
				}
			}
		}
		if (revisionID != 0L)
		{
			getMboValue().setValue(revisionID, 11L);
		}
	}
	
}
