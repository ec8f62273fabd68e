/*
 * Field class for a serial-rule expression. A non-null value under a CA category that has a
 * serialformat is first checked by the row's own validateSRExpression. It then goes through the
 * parent's validation.
 */
package psdi.plusa.app.plusaca;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboValue;
import psdi.util.MXException;

public class PlusAFldCACatSRSRExpression extends PlusAFldSRExpression {

	public PlusAFldCACatSRSRExpression(MboValue mbv) {
		super(mbv);
	}

	public void validate() throws MXException, RemoteException {
		MboValue mbv = getMboValue();
		// An empty expression skips both checks, including the parent's.
		if (mbv.isNull()) {
			return;
		}

		Mbo thisMbo = mbv.getMbo();
		MboRemote owner = thisMbo.getOwner();

		// The row is cast to PlusACACatSR only in this case. The cast assumes the field sits on
		// that object whenever its owner is a category.
		if ((owner != null) && owner.isBasedOn("PLUSACACAT")
				&& !owner.isNull("serialformat")) {
			PlusACACatSR caCatSR = (PlusACACatSR) thisMbo;
			caCatSR.validateSRExpression();
		}
		
		super.validate();
	}
}
