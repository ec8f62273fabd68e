/*
 * Supplies the children table of the one-record status dialog. It lists open work orders whose
 * plusareferenceid is the current wonum with reference WRKPKG, excluding the head itself and any
 * that are COMP, CLOSE or CAN, in the same site. It then fires structure and child change events
 * and queues a refresh so the table redraws.
 */
package psdi.plusa.webclient.beans.workorder;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;

public class PlusAWOChildrenBean extends DataBean
{

    public PlusAWOChildrenBean()
    {
	}

	protected  MboSetRemote getMboSetRemote()
        throws MXException, RemoteException
    {
		MboSetRemote woPkgChildren = null;
		MboRemote wo = app.getAppBean().getMbo();

		SqlFormat sql = new SqlFormat(wo, "plusareferenceid = :wonum and plusareference = 'WRKPKG' and status not in ('CLOSE', 'COMP', 'CAN') and plusareferenceid <> wonum and siteid = :1");
		sql.setObject(1, "WORKORDER", "SITEID", wo.getString("siteid"));
		woPkgChildren = wo.getMboSet("$woPkgChildren", "WORKORDER", sql.format());

		structureChangedEvent(this);
		fireChildChangedEvent();
		sessionContext.queueRefreshEvent();

		return woPkgChildren;
	}

}
