/*
 * Validates the maximum quantity of a build. A null value is allowed, a set value must be
 * positive, and when a minimum is set the maximum must be strictly greater than it.
 */
package psdi.plusa.app.plusacm;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class PlusAFldCMBuildMaxQty extends MboValueAdapter {

	public PlusAFldCMBuildMaxQty(MboValue mbv) {
		super(mbv);
	}

	@Override
	public void validate() throws MXException, RemoteException {
		super.validate();
		MboValue mbv = getMboValue();
		if (mbv.isNull()) {
			return;
		}
		int maxQty = mbv.getInt();
		if (maxQty<=0) {
			throw new MXApplicationException("plusacm","cmBuildMaxQty");
		}
		Mbo cmBuild = mbv.getMbo();
		// Equal bounds are rejected: minimum 2 with maximum 2 throws.
		if (!cmBuild.isNull("minqty") && maxQty<=cmBuild.getInt("minqty")) {
			throw new MXApplicationException("plusacm","cmBuildMinMaxQty");
		}
	}

}
