/*
 * Guards adding a job plan sequence row; the first row is added without any checks. Once a row
 * exists, a further one is refused for a master PM that has PLUSACAXMASTERPM records, or for a PM
 * whose asset carries a plusacatid.
 */
package psdi.plusa.webclient.beans.masterpm;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;

public class PlusAJobPlanSequenceBean extends DataBean
  {

	public int addrow() throws MXException {
		
		try {
			if(getMboSet().getMbo(0) != null) {
			  MboRemote mainRecord = app.getAppBean().getMbo();
			  
			  if(mainRecord.isBasedOn("MASTERPM")) {
				  if(mainRecord.getMboSet("PLUSACAXMASTERPM").getMbo(0) != null)
					  throw new MXApplicationException("plusamaspm", "cannotAddJP");
			  }
			  else if(mainRecord.isBasedOn("PM")) {
				  // Both the asset and its plusacatid must be set for the refusal, so a PM with no
				  // asset may add more rows.
				  if(!mainRecord.isNull("assetnum")) {
					  if(!mainRecord.isNull("ASSET.plusacatid"))
						  throw new MXApplicationException("plusamaspm", "cannotAddJP");
				  }
			  }
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new MXApplicationException("system", "remoteexception");
		}
		
		return super.addrow();
	}
    
  }
