/*
 * Stand-in for the host framework's class AppInstance: a running application, with its id, main
 * object, app bean, results (list) bean, the data beans of its pages and dialogs by id, and its
 * page stack. The host's part: addDataBean binds a bean to this application (over the app's set,
 * or a relationship of a parent bean's record) and initializes it.
 */
package psdi.webclient.system.beans;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import psdi.util.MXException;
import psdi.webclient.system.controller.PageInstance;
import psdi.webclient.system.controller.SessionContext;

public class AppInstance
{
	private String appId;
	private String mboName;
	private SessionContext sessionContext;
	private AppBean appBean;
	private DataBean resultsBean;
	private Map<String, DataBean> beans = new HashMap<String, DataBean>();
	private Stack<PageInstance> pageStack = new Stack<PageInstance>();
	private String currentPageId;
	private boolean listTab = false;

	public AppInstance(SessionContext sessionContext, String appId, String mboName, AppBean appBean)
	{
		this.sessionContext = sessionContext;
		this.appId = appId;
		this.mboName = mboName;
		this.appBean = appBean;
		this.currentPageId = appId;
		pageStack.push(new PageInstance());
		appBean.setApp(this);
		appBean.setId(appId);
		sessionContext.setCurrentApp(this);
	}

	/** Binds bean under id to this application, over parent's current record's relationship when a parent is given, and initializes it. */
	public DataBean addDataBean(String id, DataBean bean, DataBean parent, String relationship) throws MXException, RemoteException
	{
		bean.setApp(this);
		bean.setId(id);
		if (parent != null)
			bean.setParent(parent, relationship);
		beans.put(id, bean);
		bean.initialize();
		return bean;
	}

	public String getApp()
	{
		return appId;
	}

	public String getMboName()
	{
		return mboName;
	}

	public SessionContext getSessionContext()
	{
		return sessionContext;
	}

	public AppBean getAppBean()
	{
		return appBean;
	}

	public DataBean getDataBean(String id)
	{
		return appId.equals(id) ? appBean : beans.get(id);
	}

	/** The list tab's bean: the app bean's set as a table. */
	public DataBean getResultsBean()
	{
		if (resultsBean == null)
		{
			resultsBean = new DataBean();
			resultsBean.setApp(this);
			resultsBean.setId("results_showlist");
		}
		return resultsBean;
	}

	public String getCurrentPageId()
	{
		return currentPageId;
	}

	public void setCurrentPageId(String pageId)
	{
		currentPageId = pageId;
	}

	public Stack<PageInstance> getPageStack()
	{
		return pageStack;
	}

	public boolean onListTab()
	{
		return listTab;
	}

	public void setListTab(boolean listTab)
	{
		this.listTab = listTab;
	}
}
