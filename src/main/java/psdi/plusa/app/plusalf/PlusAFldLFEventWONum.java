/*
 * Lookup for an event's work order number. Picking a work order copies workorderid and wonum. On
 * load, wonum is filled through the PLUSAWORKORDER relationship when workorderid is set.
 */
package psdi.plusa.app.plusalf;

import java.rmi.RemoteException;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.Mbo;
import psdi.mbo.MboValue;
import psdi.util.MXException;

public class PlusAFldLFEventWONum extends MAXTableDomain {

	public PlusAFldLFEventWONum(MboValue mbv) {
		super(mbv);
		setRelationship("WORKORDER", "workorderid = :workorderid");
        setListCriteria("1=1");
        String[] target = {"workorderid", "wonum"};
        String[] source = {"workorderid", "wonum"};
        setLookupKeyMapInOrder(target, source);
	}
	
	@Override
	public void initValue() throws MXException, RemoteException {
		super.initValue();
		MboValue mbv = getMboValue();
		Mbo lfEvent = mbv.getMbo();
		// Without a workorderid, the field keeps its base initial value.
		if (!lfEvent.isNull("workorderid"))
		{
			mbv.setValue(lfEvent.getString("PLUSAWORKORDER.wonum"), 11L);
		}
	}

}
