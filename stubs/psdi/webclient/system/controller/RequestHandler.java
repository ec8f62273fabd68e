/*
 * Stand-in for the host framework's class RequestHandler: finds a page's controls by id and opens
 * dialogs (queued on the session as showdialog events).
 */
package psdi.webclient.system.controller;

public class RequestHandler
{
	/** The control of that id; a control not otherwise known shows the data bean of that id. */
	public static ControlHandler findHandler(SessionContext sessionContext, String id)
	{
		// This stub always builds a new handler with no properties, while the host's findHandler
		// looks up the control already on the page.
		return new ControlHandler(id);
	}

	public static void showDialog(SessionContext sessionContext, String dialogId)
	{
		sessionContext.queueEvent(new WebClientEvent("showdialog", dialogId, null, sessionContext));
	}
}
