/*
 * Initialises the model id for records that are not end items. A parent record's modelid is used
 * first. If that is absent or zero, the model of the first build linked to the record's category
 * is taken. A record with neither keeps its default value.
 */
package psdi.plusa.app.plusasa;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.mbo.SqlFormat;
import psdi.util.MXException;

public class PlusAFldSAOnOffModelID extends MboValueAdapter
{
	public PlusAFldSAOnOffModelID(MboValue mbv)
	{
		super(mbv);
	}
	
	public void initValue() throws MXException, RemoteException
	{
		super.initValue();
		
		PlusASAOnOff saOnOff = (PlusASAOnOff)getMboValue().getMbo();
		// End items get modelid from PlusAFldSAOnOffIsEndItem, so nothing is derived here.
		if (saOnOff.getBoolean("isenditem"))
		{
			return;
		}
		long modelID = 0L;
		
		if (saOnOff.parentSAOnOff() != null)
		{
			modelID = saOnOff.parentSAOnOff().getLong("modelid");
		}
		if (modelID == 0L)
		{
			// Without a category there is no build to read, so a zero modelID leaves the field
			// unset.
			if (!saOnOff.isNull("catid"))
			{
				SqlFormat sqf = new SqlFormat(saOnOff, "builditemid in " + 
											"(select builditemid from plusacmxcat where catid = :catid)");
				MboRemote cmBuild = saOnOff.getMboSet("$PLUSACMBUILD_MODELID", "PLUSACMBUILD", sqf.format()).getMbo(0);
				if (cmBuild != null)
				{
					modelID = cmBuild.getLong("modelid"); 
				}
			}
		}
		if (modelID != 0L)
		{
			getMboValue().setValue(modelID, 11L);
		}
	}
	
}
