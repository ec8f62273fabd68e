/*
 * Stand-in for the host framework's class ActualMaterialBean: the table bean of a work order's actual materials; the DataBean behaviour is all it adds here.
 */
package psdi.webclient.beans.workorder;

import psdi.webclient.system.beans.DataBean;

public class ActualMaterialBean extends DataBean
{
	public ActualMaterialBean()
	{
	}
}
