/*
 * Stand-in for the host framework's class Utility: small helpers of the web layer. Messages,
 * focus changes and sent events are queued on the session as events (showmessage, setfocus, and
 * the event itself).
 */
package psdi.webclient.system.controller;

import psdi.util.MXApplicationException;
import psdi.webclient.system.beans.DataBean;

public class Utility
{
	public static boolean isNull(String value)
	{
		return value == null || value.trim().equals("");
	}

	/** Queues the message group/key with its parameters, as an exception value of a showmessage event. */
	public static void showMessageBox(WebClientEvent event, String group, String key, Object[] params)
	{
		SessionContext sc = event.getSessionContext();
		sc.queueEvent(new WebClientEvent("showmessage", event.getTargetId(), new MXApplicationException(group, key, params), sc));
	}

	/** The data bean a control shows: the one named by its datasrc property, else by its id. */
	public static DataBean getDataSource(SessionContext sessionContext, ControlHandler handler)
	{
		if (handler == null || sessionContext.getCurrentApp() == null)
			return null;
		return sessionContext.getCurrentApp().getDataBean(handler.getString("datasrc", handler.getId()));
	}

	public static void setFocusContainer(SessionContext sessionContext, String containerId)
	{
		sessionContext.queueEvent(new WebClientEvent("setfocus", containerId, null, sessionContext));
	}

	public static void sendEvent(WebClientEvent event)
	{
		event.getSessionContext().queueEvent(event);
	}
}
