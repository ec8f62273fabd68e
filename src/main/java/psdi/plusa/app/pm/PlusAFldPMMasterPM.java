package psdi.plusa.app.pm;

import java.rmi.RemoteException;

import psdi.app.pm.FldMasterPM;
import psdi.mbo.Mbo;
import psdi.mbo.MboValue;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

@SuppressWarnings("serial")
public class PlusAFldPMMasterPM extends FldMasterPM {

	public PlusAFldPMMasterPM(MboValue mbv) throws MXException {
		super(mbv);
	}
 
	public void validate() throws MXException, RemoteException { 
		super.validate();
		
		MboValue mbv = getMboValue();
		// Checked only when masterpm is set and the PM's asset has a category. The pmnum != :pmnum
		// term keeps this PM from matching itself.
		Mbo pm = mbv.getMbo();
		
		// only continue if the value is set and the asset has a category
		if (!mbv.isNull() && !pm.isNull("ASSET.plusacatid")) {
			// can't duplicate PM for the same asset
			if (pm.getMboSet("$DUPLICATE_PM", "PM",
					"assetnum = :assetnum and masterpm = :masterpm and pmnum != :pmnum "
					+ "and orgid = :orgid and siteid = :siteid").getMbo(0) != null) {
				throw new MXApplicationException("plusapm", "duplicateAssetMasterPM");
			}
		}
	}
}
