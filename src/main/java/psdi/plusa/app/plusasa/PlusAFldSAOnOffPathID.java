/*
 * Initialises the path id with the first path of the record's model. When the record has an
 * end-item install point build, only paths that contain a step for that build are considered. If
 * no path matches, the field keeps its default.
 */
package psdi.plusa.app.plusasa;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.mbo.SqlFormat;
import psdi.util.MXException;

public class PlusAFldSAOnOffPathID extends MboValueAdapter
{
	public PlusAFldSAOnOffPathID(MboValue mbv)
	{
		super(mbv);
	}
	
	public void initValue() throws MXException, RemoteException
	{
		super.initValue();
		
		MboValue mbv = getMboValue();
		Mbo saOnOff = mbv.getMbo();
		// A null build means there is no install point, and the path is chosen from the model
		// alone.
		MboRemote cmBuild = ((PlusASAOnOffRemote)saOnOff).eiInstallPointBuild();
		SqlFormat sqf;
		if (cmBuild != null)
		{
			//restrict to paths that contain the install point build
			sqf = new SqlFormat(saOnOff, "modelid = :modelid and plusacmpathid in (select pathid from plusacmstep where buildid = :1)");
			// The build's unique id is bound because the step table refers to builds by id.
			sqf.setLong(1, cmBuild.getUniqueIDValue());
		}
		else
		{
			sqf = new SqlFormat(saOnOff, "modelid = :modelid");
		}
		MboRemote cmPath = saOnOff.getMboSet("$PLUSACMPATH", "PLUSACMPATH", sqf.format()).getMbo(0);
		if (cmPath != null)
		{
			mbv.setValue(cmPath.getUniqueIDValue(), 11L);
		}
	}
	
}
