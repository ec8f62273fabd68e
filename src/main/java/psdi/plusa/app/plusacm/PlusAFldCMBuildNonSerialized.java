/*
 * Switches the build's minimum and maximum quantity fields with this flag. When the flag is true
 * they are editable. When it is false they are made read-only and cleared.
 */
package psdi.plusa.app.plusacm;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboConstants;
import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.util.MXException;

public class PlusAFldCMBuildNonSerialized extends MboValueAdapter {

	public PlusAFldCMBuildNonSerialized(MboValue mbv) {
		super(mbv);
	}

	@Override
	public void action() throws MXException, RemoteException {
		super.action();
    	MboValue mbv = getMboValue();
    	Mbo cmBuild = mbv.getMbo();
		// True unlocks both quantity fields and leaves their values unchanged.
		if (mbv.getBoolean()) {
			cmBuild.setFieldFlag(new String[]{"minqty","maxqty"},MboConstants.READONLY,false);
		}
		else {
			cmBuild.setFieldFlag(new String[]{"minqty","maxqty"},MboConstants.READONLY,true);
			// The values are cleared after locking, so no quantity from the earlier editable state
			// stays on the read-only fields.
			cmBuild.setValueNull("minqty",11L);
			cmBuild.setValueNull("maxqty",11L);
		}
	}

}
