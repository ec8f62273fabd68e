/*
 * Initialises the label id from the record's model and build. If the model has a label system, the
 * build item's labels in that system are searched, narrowed to the build's position when the build
 * has one. Without a label system, any label of the build item is taken. If nothing matches, the
 * label UNK is used, and when that is missing too the PLUSASA service is asked to create it before
 * the query is rerun.
 */
package psdi.plusa.app.plusasa;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.mbo.SqlFormat;
import psdi.server.MXServer;
import psdi.util.MXException;

public class PlusAFldSAOnOffLabelID extends MboValueAdapter
{
	public PlusAFldSAOnOffLabelID(MboValue mbv)
	{
		super(mbv);
	}
	
	public void initValue() throws MXException, RemoteException
	{
		super.initValue();
		
		MboValue mbv = getMboValue();
		Mbo saOnOff = mbv.getMbo();
		MboRemote cmModel = saOnOff.getMboSet("$PLUSACMMODEL", "PLUSACMMODEL", "plusacmmodelid = :modelid").getMbo(0);

		// labelSystem stays null when there is no model or the model has no label system, which
		// selects the unfiltered query below.
		String labelSystem = null;
		if (cmModel != null && !cmModel.isNull("labelsystem"))
		{
			labelSystem = cmModel.getString("LabelSystem");
		}
		MboRemote cmBuild = saOnOff.getMboSet("$PLUSACMBUILD", "PLUSACMBUILD", "plusacmbuildid = :buildid").getMbo(0);
		MboRemote cmLabel = null;
		if (cmBuild != null && !cmBuild.isNull("builditemid"))
		{
			SqlFormat sqf;
			if (labelSystem != null && !labelSystem.equals("") )
			{
				String s = "BuildItemID = :builditemid and labelsystem = :1";
				// A null or empty position skips the defaultforpos filter, so any label of the
				// build item in that label system can match.
				if (cmBuild.getString("position") != null && !cmBuild.getString("position").equals(""))
				{
					s += " and defaultforpos = :position";
				}
				sqf = new SqlFormat(cmBuild, s);
				sqf.setObject(1, "PLUSACMLABEL", "LABELSYSTEM", labelSystem);
			}
			else
			{
				sqf = new SqlFormat(cmBuild, "BuildItemID = :builditemid");
			}
			cmLabel = cmBuild.getMboSet("$PLUSACMLABEL", "PLUSACMLABEL", sqf.format()).getMbo(0);
		}
		if (cmLabel == null)
		{
			// Built without a record, so only the bound parameter applies and the fallback is a
			// global search for UNK.
			SqlFormat sqf = new SqlFormat("label = :1");
			sqf.setObject(1, "PLUSACMLABEL", "LABEL", "UNK");
			MboSetRemote cmLabelSet = saOnOff.getMboSet("$PLUSACMLABEL", "PLUSACMLABEL", sqf.format());
			cmLabel = cmLabelSet.getMbo(0);
			if (cmLabel == null)
			{
				PlusASAServiceRemote saService = (PlusASAServiceRemote)MXServer.getMXServer().lookup("PLUSASA");
				saService.getOrCreateUnknownBuildID(saOnOff.getUserInfo());
				// Resetting forces the set to query again, so a label created by the service call
				// is picked up; if it is still missing, the field keeps its default.
				cmLabelSet.reset();
				cmLabel = cmLabelSet.getMbo(0);
			}
		}
		if (cmLabel != null)
		{
			mbv.setValue(cmLabel.getUniqueIDValue(), 11L);
		}
	}
	
}
