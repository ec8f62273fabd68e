/*
 * Stand-in for the host framework's class PMAppBean: the app bean of the PM application; the AppBean behaviour is all it adds here.
 */
package psdi.webclient.beans.pm;

import psdi.webclient.system.beans.AppBean;

public class PMAppBean extends AppBean
{
	public PMAppBean()
	{
	}
}
