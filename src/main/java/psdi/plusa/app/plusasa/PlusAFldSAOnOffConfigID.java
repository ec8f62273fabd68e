/*
 * Initialises the configuration id for records that are not end items. A parent record's configid
 * is used first. If there is no parent, or the parent's configid is zero, the top-indenture build
 * of the record's model is found. That build's base, non-abstract configuration supplies the id,
 * or failing that any non-abstract one. A result of zero leaves the field untouched.
 */
package psdi.plusa.app.plusasa;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.mbo.SqlFormat;
import psdi.util.MXException;

public class PlusAFldSAOnOffConfigID extends MboValueAdapter
{
	public PlusAFldSAOnOffConfigID(MboValue mbv)
	{
		super(mbv);
	}
	
	public void initValue() throws MXException, RemoteException
	{
		super.initValue();
		
		PlusASAOnOff saOnOff = (PlusASAOnOff)getMboValue().getMbo();
		// End items are skipped here; PlusAFldSAOnOffIsEndItem writes configid itself when it
		// marks the record as an end item.
		if (saOnOff.getBoolean("isenditem"))
		{
			return;
		}
		long configID = 0L;
		
		if (saOnOff.parentSAOnOff() != null)
		{
			configID = saOnOff.parentSAOnOff().getLong("configid");
		}
		// Zero covers both a missing parent and a parent without a configuration, so both fall
		// through to the model lookup.
		if (configID == 0L)
		{
			// Indenture 1 selects the model's top-level build, so the configuration comes from the
			// whole model rather than from a sub-build.
			SqlFormat sqf = new SqlFormat(saOnOff, "modelid = :modelid and indenture = :1");
			sqf.setInt(1, 1);
			MboRemote cmBuild = saOnOff.getMboSet("$PLUSACMBUILD_TOP", "PLUSACMBUILD", sqf.format()).getMbo(0);
			if (cmBuild != null)
			{
				sqf = new SqlFormat(cmBuild, "buildid = :plusacmbuildid and base = :yes and abstract = :no");
				MboRemote cmConfig = cmBuild.getMboSet("$PLUSACMCONFIG", "PLUSACMCONFIG", sqf.format()).getMbo(0);
				if (cmConfig == null)
				{
					// The second query drops the base condition, so the first non-abstract
					// configuration of the build is taken when none is marked base.
					sqf = new SqlFormat(cmBuild, "buildid = :plusacmbuildid and abstract = :no");
					cmConfig = cmBuild.getMboSet("$PLUSACMCONFIGNOTABS", "PLUSACMCONFIG", sqf.format()).getMbo(0);
				}
				if (cmConfig != null)
				{
					configID = cmConfig.getUniqueIDValue();
				}
			}
		}
		if (configID != 0L)
		{
			getMboValue().setValue(configID, 11L);
		}
	}
	
}
