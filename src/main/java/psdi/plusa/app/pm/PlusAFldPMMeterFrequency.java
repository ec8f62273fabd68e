package psdi.plusa.app.pm;

import java.rmi.RemoteException;

import psdi.app.pm.FldPMMeterFreq;
import psdi.mbo.Mbo;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboValue;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * Validation between the ALERT/WARNING intervals and the FREQUENCY.
 */
public class PlusAFldPMMeterFrequency extends FldPMMeterFreq {

	public PlusAFldPMMeterFrequency(MboValue mbv) throws MXException {
		super(mbv);
	}

	@Override
	public void validate() throws MXException, RemoteException {
		super.validate();

		MboValue mbv = getMboValue();
		if (!mbv.isNull()) {
			Mbo pmMeter = mbv.getMbo();
			// default to ABSOLUTE VALUE
			String intAction = "ABS";
			
			// get the PM parent record
			MboRemote pm = pmMeter.getOwner();
			// ABS is used when the owner is missing, is not a PM, or has no plusaintaction.
			if (pm != null && pm.isBasedOn("PM")) {
				if (!pm.isNull("plusaintaction")){
					// use the PM's interval action when set
					intAction = pm.getString("plusaintaction");
				}
			}
			
			double frequency = pmMeter.getDouble("frequency");
			// Under PERCENT the intervals are not compared with the frequency. Otherwise each set
			// interval must be strictly below it, e.g. a frequency of 100 rejects an alert of 100
			// and accepts 99.
			if (!intAction.equals("PERCENT")){
				// check if the ALERT/WARNING is >= FREQUENCY
				if ((!pmMeter.isNull("plusaalertint") && pmMeter.getDouble("plusaalertint") >= frequency) || 
						(!pmMeter.isNull("plusawarnint") && pmMeter.getDouble("plusawarnint") >= frequency)) {
					throw new MXApplicationException("plusamaspm", "intervalLessThanFrequency");
				}
			}
		}
	}

	/**
	 * Called by action() and over-ride the default action for the PM meter frequency field
	 */
	public void action() throws MXException, RemoteException {
		super.action();

		MboValue mbv = getMboValue();
		// A null or zero frequency clears both intervals and makes them read-only. A nonzero
		// frequency only makes them editable and keeps their values.
		Mbo pmMeter = mbv.getMbo();

		// Check the CURRENT frequency value of the PM meter
		if (!mbv.isNull() && mbv.getDouble() != 0) {
			// Make the interval fields editable
			pmMeter.setFieldFlag(new String[] { "plusaalertint", "plusawarnint" }, MboConstants.READONLY, false);
		} else {
			pmMeter.setValueNull("plusaalertint", 11L);
			pmMeter.setValueNull("plusawarnint", 11L);
			pmMeter.setFieldFlag(new String[] { "plusaalertint", "plusawarnint" }, MboConstants.READONLY, true);
		}
	}

}
