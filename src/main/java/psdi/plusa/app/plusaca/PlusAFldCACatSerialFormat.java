/*
 * Validates a serial format string against three rules in order: no trailing dot, no two dots in a
 * row, and only characters from a fixed set. Each rule throws its own plusaca message.
 */
package psdi.plusa.app.plusaca;

import java.rmi.RemoteException;

import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class PlusAFldCACatSerialFormat extends MboValueAdapter {

	public PlusAFldCACatSerialFormat(MboValue mbv) {
		super(mbv);
	}

	public void validate() throws MXException, RemoteException {
		super.validate();

		MboValue mbvSerialFormat = getMboValue();
		// Null is allowed and means no format.
		if (mbvSerialFormat.isNull()) {
			// Don't have anything to validate
			return;
		}

		String serialFormat = mbvSerialFormat.getString();

		// Example: "A9." fails here. "A..9" passes this test but fails the next one.
		if (serialFormat.endsWith("."))
			throw new MXApplicationException("plusaca",
					"invalidSerialFormatDot");

		if (serialFormat.indexOf("..") != -1)
			throw new MXApplicationException("plusaca",
					"invalidSerialFormatDots");

		// A, a and 9 are the only letters or digits allowed. Example: "AA-99" passes, while
		// "AB-99" fails at 'B', and 'B' is passed to the message. A space also fails.
		final String supportedChars = "Aa9~`!@#$%^&*()-_=+{}[]|\\:;.<>?/'";

		char[] chars = serialFormat.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			if (supportedChars.indexOf(chars[i]) == -1) {
				Object[] params = new Object[] { new Character(
						chars[i]) };
				throw new MXApplicationException("plusaca",
						"invalidSerialFormat", params);
			}
		}
	}
}
