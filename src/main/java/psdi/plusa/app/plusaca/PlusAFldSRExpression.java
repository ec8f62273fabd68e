/*
 * Field validator: after the standard checks, a non-null value is parsed by PlusACMSRExp and
 * either replaced with its formatted form or rejected.
 */
package psdi.plusa.app.plusaca;

import java.rmi.RemoteException;

import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.plusa.util.PlusACMSRExp;
import psdi.util.MXException;

/*******************************************************************************
 * Validates and formats a service request expression.
 ******************************************************************************/
public class PlusAFldSRExpression extends MboValueAdapter {

	public PlusAFldSRExpression(MboValue mbo) {
		super(mbo);
	}

	public void validate() throws MXException, RemoteException {

		// Base validation runs first, so the expression is parsed only after the standard checks
		// pass.
		super.validate();

		MboValue mbo = getMboValue();
		// An empty field passes without parsing.
		if (!mbo.isNull()) {

			PlusACMSRExp exp = new PlusACMSRExp();
			exp.setExp(mbo.getString());
			if (exp.isValid()) {
				mbo.setValue(exp.getFormattedExp(), 11L);
			} else {
				// An invalid expression fails validation with the exception taken from the parser
				// instead of one built here.
				throw exp.getException();
			}

		}

	}

}
