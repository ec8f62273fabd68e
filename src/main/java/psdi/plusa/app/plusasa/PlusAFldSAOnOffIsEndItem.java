/*
 * Decides at initialisation whether the record is an end item. It is one only when its category
 * links to a build whose indicator is the external form of the internal value E. In that case the
 * flag is set and buildid, modelid, configid and revisionid are filled in. Each of those values
 * comes from the latest end-item configuration row for the asset at the as-of date, and otherwise
 * from the build. Records without a category or without such a build get false.
 */
package psdi.plusa.app.plusasa;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.mbo.SqlFormat;
import psdi.server.MXServer;
import psdi.util.MXException;

public class PlusAFldSAOnOffIsEndItem extends MboValueAdapter
{
	public PlusAFldSAOnOffIsEndItem(MboValue mbv)
	{
		super(mbv);
	}
	
	public void initValue() throws MXException, RemoteException
	{
		super.initValue();
		
		PlusASAOnOff saOnOff = (PlusASAOnOff)getMboValue().getMbo();

		if (!saOnOff.isNull("catid"))
		{
			SqlFormat sqf = new SqlFormat(saOnOff, "indicator = :1 and builditemid in " + 
											"(select builditemid from plusacmxcat where catid = :catid)");
			// The internal value E is translated to its external value so the query matches the
			// indicator as stored on the build.
			sqf.setObject(1, "PLUSACMBUILD", "INDICATOR", getTranslator().toExternalDefaultValue("PLUSACMINDICATOR", "E", saOnOff));
			MboRemote cmBuild = saOnOff.getMboSet("$PLUSACMBUILD_EI", "PLUSACMBUILD", sqf.format()).getMbo(0);
			if (cmBuild != null)
			{
				getMboValue().setValue(true, 11L);
				// This has to run before modelID, configID and revisionID, which read back the
				// named set it primes.
				setEIConfig(saOnOff);
				saOnOff.setValue("buildid", cmBuild.getUniqueIDValue(), 11L);
				saOnOff.setValue("modelid", modelID(saOnOff, cmBuild), 11L);
				saOnOff.setValue("configid", configID(saOnOff, cmBuild), 11L);
				saOnOff.setValue("revisionid", revisionID(saOnOff, cmBuild), 11L);
				return;
			}
		}
		//non-EI
		getMboValue().setValue(false, 11L);
	}
	
	/**
	 * Rows are ordered newest transaction first and limited to the as-of date, so getMbo(0) in the
	 * helpers returns the configuration in force at that date.
	 */
	private void setEIConfig(MboRemote saOnOff) throws MXException, RemoteException
	{
		//primes the named set that modelID, configID and revisionID read back
		MboSetRemote saEIConfigSet = saOnOff.getMboSet("$PLUSASAEICONFIG", "PLUSASAEICONFIG", "assetid = :assetid and transtime <= :asofdate");
		saEIConfigSet.setOrderBy("transtime desc");
		saEIConfigSet.reset();
	}

	private	long modelID(MboRemote saOnOff, MboRemote cmBuild) throws MXException, RemoteException
	{
		// Requested without a where clause, this returns the named set already primed by
		// setEIConfig.
		MboRemote saEIConfig = saOnOff.getMboSet("$PLUSASAEICONFIG", "PLUSASAEICONFIG").getMbo(0);
		if (saEIConfig != null)
		{
			return saEIConfig.getLong("modelID");
		}
		return cmBuild.getLong("modelid");
	}

	private	long configID(MboRemote saOnOff, MboRemote cmBuild) throws MXException, RemoteException
	{
		MboRemote saEIConfig = saOnOff.getMboSet("$PLUSASAEICONFIG", "PLUSASAEICONFIG").getMbo(0);
		if (saEIConfig != null)
		{
			return saEIConfig.getLong("configID");
		}
		
		// A standalone set is used so its where clause can be swapped between the two queries; the
		// finally block closes it on every return path.
		MboSetRemote cmConfigSet = MXServer.getMXServer().getMboSet("PLUSACMCONFIG", cmBuild.getUserInfo());
		try
		{
			SqlFormat sqf = new SqlFormat(cmBuild, "buildid = :plusacmbuildid and base = :yes and abstract = :no");
			cmConfigSet.setWhere(sqf.format());
			cmConfigSet.reset();
			MboRemote cmConfig = cmConfigSet.getMbo(0);
			if (cmConfig != null)
			{
				return cmConfig.getUniqueIDValue();
			}
			
			// Fallback to any non-abstract configuration of the build when none is marked base.
			sqf = new SqlFormat(cmBuild, "buildid = :plusacmbuildid and abstract = :no");
			cmConfigSet.setWhere(sqf.format());
			cmConfigSet.reset();
			cmConfig = cmConfigSet.getMbo(0);
			if (cmConfig != null)
			{
				return cmConfig.getUniqueIDValue();
			}
			// Zero is returned when the build has no non-abstract configuration, and initValue
			// writes that zero into configid.
			return 0;
		}
		finally
		{
			cmConfigSet.close();
		}
	}

	private	long revisionID(MboRemote saOnOff, MboRemote cmBuild) throws MXException, RemoteException
	{
		MboRemote saEIConfig = saOnOff.getMboSet("$PLUSASAEICONFIG", "PLUSASAEICONFIG").getMbo(0);
		if (saEIConfig != null)
		{
			return saEIConfig.getLong("revisionID");
		}
		// Without an end-item configuration, the build's revision numbered 0 is used.
		SqlFormat sqf = new SqlFormat(cmBuild, "buildid = :plusacmbuildid and revision = :1");
		sqf.setLong(1, 0L);
		MboRemote cmRevision = cmBuild.getMboSet("$PLUSACMREVISION", "PLUSACMREVISION", sqf.format()).getMbo(0);
		if (cmRevision != null)
		{
			return cmRevision.getUniqueIDValue();
		}
		return 0;
	}

}
