/*
 * Checked exception whose toString returns just the construction message.
 */
package psdi.plusa.orapiranha;

public class RapException extends Exception {

	String iMessage;

	public RapException(String message) {
		iMessage = message;
	}

	public String toString() {
		return iMessage;
	}
}
