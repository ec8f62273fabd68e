package psdi.plusa.app.pm;

import java.rmi.RemoteException;

import psdi.app.pm.FldPMFrequency;
import psdi.mbo.Mbo;
import psdi.mbo.MboConstants;
import psdi.mbo.MboValue;
import psdi.util.MXException;

@SuppressWarnings("serial")
public class PlusAFldPMFrequency extends FldPMFrequency {

	public PlusAFldPMFrequency(MboValue mbv) throws MXException {
		super(mbv);
	}

	public void initValue() throws MXException, RemoteException {
		// If the due date exceed value is set, make the frequency read-only
		super.initValue();

		MboValue mbv = getMboValue();
		Mbo pm = mbv.getMbo();

		// The starting read-only state matches action(): a due date exceed value locks the
		// frequency.
		if (!pm.isNull("plusaduedateexp")) {
			// meaning this value is not editable
			mbv.setFlag(MboConstants.READONLY, true);
		}
	}

	/**
	 * Called by Action and override the Frequency Action Method
	 */
	public void action() throws MXException, RemoteException {
		super.action();

		// A null or zero frequency counts as no frequency. The intervals are then cleared and
		// locked, and due date exceed becomes editable. A nonzero frequency does the reverse.
		MboValue mbv = getMboValue();
		Mbo pm = mbv.getMbo();
		// Check the CURRENT frequency value of the PM
		if (!mbv.isNull() && mbv.getDouble() != 0) {
			// Make the interval fields editable and the due date exceed field read-only
			pm.setFieldFlag(new String[] { "plusaalertint", "plusawarnint" }, MboConstants.READONLY, false);
			pm.setFieldFlag("plusaduedateexp", MboConstants.READONLY, true);
		} else {
			// Clear out the interval fields and make them read-only
			pm.setValueNull("plusaalertint", 11L);
			pm.setValueNull("plusawarnint", 11L);
			pm.setFieldFlag(new String[] { "plusaalertint", "plusawarnint" }, MboConstants.READONLY, true);
			pm.setFieldFlag("plusaduedateexp", MboConstants.READONLY, false);
		}
	}
}
