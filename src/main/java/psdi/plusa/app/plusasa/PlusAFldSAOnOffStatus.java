/*
 * Fills the status field of an on/off record when it is loaded, using one of two lookups. Without
 * an asset of its own, it walks the parent asset's BDI mappings for the record's lcn that are
 * active at the as-of date. It takes the map value of the first mapping whose check has a
 * current-configuration status row. With an asset, it takes the status of the latest
 * current-configuration status row dated at or before the as-of date.
 */
package psdi.plusa.app.plusasa;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.util.MXException;

public class PlusAFldSAOnOffStatus extends MboValueAdapter
{
	//constructor
	public PlusAFldSAOnOffStatus(MboValue mbv) 
	{
		super(mbv);
	}
	
	//initialize the status of the component from the BDI status if an asset is related
	//otherwise try to initialize from BDI Mapping  
	public void initValue() throws MXException, RemoteException 
	{
		super.initValue();
		MboValue mbv = getMboValue();
		Mbo saOnOff = (Mbo)mbv.getMbo();
		if(saOnOff.isNull("assetid"))
		{
			MboSetRemote anBDIMappingSet = saOnOff.getMboSet("$PLUSANBDIMAPPING", "PLUSANBDIMAPPING", "assetid = :parentassetid and lcn = :lcn and activetime <= :asofdate and (inactivetime > :asofdate or inactivetime is null)");
			for(MboRemote anBDIMapping = anBDIMappingSet.moveFirst();anBDIMapping != null; anBDIMapping = anBDIMappingSet.moveNext())
			{
				if(!anBDIMapping.isNull("map"))
				{
					MboRemote anBDIStatus = anBDIMapping.getMboSet("$PLUSAANBDISTATUS", "PLUSAANBDISTATUS", "assetid = :assetid and bdicheckid = :bdicheckid and currentconfig = :yes").getMbo(0);
					if(anBDIStatus != null)
					{
						mbv.setValue(anBDIMapping.getString("map"),11L);
						// Returning on the first hit means the mapping set's order decides between
						// several active mappings.
						return;
					}
				}
			}
		}
		else
		{
			MboSetRemote anBDIStatusSet = saOnOff.getMboSet("$PLUSAANBDISTATUS", "PLUSAANBDISTATUS", "assetid = :assetid and currentconfig = :yes and statusedtime <= :asofdate");
			anBDIStatusSet.setOrderBy("statusedtime desc");
			anBDIStatusSet.reset();
			MboRemote anBDIStatus = anBDIStatusSet.getMbo(0);
			if(anBDIStatus != null && !anBDIStatus.isNull("status"))
				mbv.setValue(anBDIStatus.getString("status"),11L);
		}
	}

}
