/*
 * Stand-in for the host framework's class TreeControlBean: the bean of a tree control over a
 * hierarchical MboSet. Selecting a node makes the record of that unique id current.
 */
package psdi.webclient.beans.common;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.Utility;

public class TreeControlBean extends DataBean
{
	protected String objectname;
	protected String uniqueidvalue;

	public TreeControlBean()
	{
	}

	/** Makes the node named by the event's value current. */
	public int selectnode() throws MXException, RemoteException
	{
		uniqueidvalue = sessionContext.getCurrentEvent().getValueString();
		if (!Utility.isNull(uniqueidvalue))
			getMboForUniqueId(Long.parseLong(uniqueidvalue.replace(",", "").trim()));
		return 1;
	}

	public MboRemote getMboForUniqueId(long uniqueid) throws MXException, RemoteException
	{
		MboSetRemote set = getMboSet();
		MboRemote mbo = set == null ? null : set.getMboForUniqueId(uniqueid);
		if (mbo != null)
		{
			currentRow = set.getCurrentPosition();
			setCurrentRecordData(mbo);
		}
		return mbo;
	}

	/** Names the object whose records the tree shows. */
	public void setHierarchy(String objecthierarchy, String classstructureid, String hierarchy) throws MXException, RemoteException
	{
		objectname = objecthierarchy;
	}
}
