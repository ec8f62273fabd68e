/*
 * Chooses the relationship the table reads from two flags on the parent record, and queues a
 * redraw each time the set is fetched.
 */
package psdi.plusa.webclient.beans.workorder;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.plusa.app.workorder.virtual.PlusACreateWOPkgSet;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;

/**
 * The Class PlusALFEventBean.
 */
// Child records for include params.
public class PlusALFEventBean extends DataBean
{

	/**
	 * Instantiates a new plus a LF event bean.
	 */
	public PlusALFEventBean()
	{
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see psdi.webclient.system.beans.DataBean#getMboSetRemote()
	 */
	protected MboSetRemote getMboSetRemote() throws MXException, RemoteException
	{

		MboRemote mbo = this.parent.getMbo();

		boolean includeChildren = mbo.getBoolean("includechildren");
		boolean includeAsset = !mbo.isNull("includeasset");
		// This default holds when includechildren is true and includeasset is blank; a non-blank
		// includeasset picks the asset variant. With includechildren false, the choice is
		// PLUSALFEVENT or its asset variant, so false with a blank includeasset gives
		// PLUSALFEVENT.
		String relationship = PlusACreateWOPkgSet.PLUSALFEVENTCHILDREN;

		if (includeChildren)
		{
			if (includeAsset)
			{
				relationship = PlusACreateWOPkgSet.PLUSALFEVENTCHILDREN_INCLUDE_ASSET;
			}
		}
		else
		{
			if (includeAsset)
			{
				relationship = PlusACreateWOPkgSet.PLUSALFEVENT_INCLUDE_ASSET;
			}
			else
			{
				relationship = PlusACreateWOPkgSet.PLUSALFEVENT;
			}
		}

		MboSetRemote set = mbo.getMboSet(relationship);

		structureChangedEvent(this);
		// force a refresh
		this.fireChildChangedEvent();
		sessionContext.queueRefreshEvent();

		return set;
	}

}
