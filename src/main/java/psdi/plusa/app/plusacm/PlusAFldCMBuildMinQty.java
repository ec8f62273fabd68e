/*
 * Validates the minimum quantity of a build. A null value is allowed, zero is accepted, negative
 * values are not, and when a maximum is set the minimum must be strictly below it.
 */
package psdi.plusa.app.plusacm;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class PlusAFldCMBuildMinQty extends MboValueAdapter {

	public PlusAFldCMBuildMinQty(MboValue mbv) {
		super(mbv);
	}

	@Override
	public void validate() throws MXException, RemoteException {
		super.validate();
		MboValue mbv = getMboValue();
		if (mbv.isNull()) {
			return;
		}
		int minQty = mbv.getInt();
		if (minQty<0) {
			throw new MXApplicationException("plusacm","cmBuildMinQty");
		}
		Mbo cmBuild = mbv.getMbo();
		// Equal bounds are rejected here as well: minimum 3 with maximum 3 throws.
		if (!cmBuild.isNull("maxqty") && minQty>=cmBuild.getInt("maxqty")) {
			throw new MXApplicationException("plusacm","cmBuildMinMaxQty");
		}
	}

}
