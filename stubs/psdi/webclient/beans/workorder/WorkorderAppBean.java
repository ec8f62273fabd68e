/*
 * Stand-in for the host framework's class WorkorderAppBean: the app bean of the work order application; the AppBean behaviour is all it adds here.
 */
package psdi.webclient.beans.workorder;

import psdi.webclient.system.beans.AppBean;

public class WorkorderAppBean extends AppBean
{
	public WorkorderAppBean()
	{
	}
}
