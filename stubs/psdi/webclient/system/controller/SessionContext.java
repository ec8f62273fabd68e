/*
 * Stand-in for the host framework's class SessionContext: a user's web session. It holds the
 * session's MXSession, the current application, the current event and its control, the request
 * parameters, and the events the beans queue (tab changes, dialogs, messages, refreshes). Long
 * operations run at once, in the calling thread.
 */
package psdi.webclient.system.controller;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import psdi.util.MXSession;
import psdi.webclient.system.beans.AppInstance;

public class SessionContext
{
	/** The parameters of the current request. */
	public static class Request
	{
		private Map<String, String> parameters = new HashMap<String, String>();

		public String getParameter(String name)
		{
			return parameters.get(name);
		}

		public void setParameter(String name, String value)
		{
			parameters.put(name, value);
		}
	}

	private MXSession mxSession;
	private AppInstance currentApp;
	private WebClientEvent currentEvent;
	private ControlHandler currentEventHandler;
	private Request request = new Request();
	private List<WebClientEvent> queuedEvents = new ArrayList<WebClientEvent>();
	private boolean longOpCompleted = false;

	public SessionContext(MXSession mxSession)
	{
		this.mxSession = mxSession;
	}

	public MXSession getMXSession()
	{
		return mxSession;
	}

	public AppInstance getCurrentApp()
	{
		return currentApp;
	}

	public void setCurrentApp(AppInstance app)
	{
		currentApp = app;
	}

	public String getCurrentAppId()
	{
		return currentApp == null ? null : currentApp.getApp();
	}

	public String getCurrentPageId()
	{
		return currentApp == null ? null : currentApp.getCurrentPageId();
	}

	public WebClientEvent getCurrentEvent()
	{
		return currentEvent;
	}

	/** The host's part: the event being handled and the control it came from. */
	public void setCurrentEvent(WebClientEvent event, ControlHandler handler)
	{
		currentEvent = event;
		currentEventHandler = handler;
	}

	public ControlHandler getCurrentEventHandler()
	{
		return currentEventHandler;
	}

	public Request getRequest()
	{
		return request;
	}

	public void queueEvent(WebClientEvent event)
	{
		queuedEvents.add(event);
	}

	public void queueRefreshEvent()
	{
		queuedEvents.add(new WebClientEvent("refresh", null, null, this));
	}

	public List<WebClientEvent> getQueuedEvents()
	{
		return queuedEvents;
	}

	/** Runs the long operation now: the caller does its work on this pass, which then counts as completed. */
	public boolean runLongOp(Object bean, String methodName)
	{
		// The bean and method name are ignored here. The host runs the named method on a
		// background thread and returns before it finishes.
		longOpCompleted = true;
		return true;
	}

	public boolean haslongOpCompleted()
	{
		return longOpCompleted;
	}
}
