/*
 * Lookup for an event's PM number. Picking a PM copies both pmuid and pmnum. On load, the number
 * shown comes through the PLUSAPM relationship whenever pmuid is set.
 */
package psdi.plusa.app.plusalf;

import java.rmi.RemoteException;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.Mbo;
import psdi.mbo.MboValue;
import psdi.util.MXException;

public class PlusAFldLFEventPMNum extends MAXTableDomain {

	public PlusAFldLFEventPMNum(MboValue mbv) {
		super(mbv);
		setRelationship("PM", "pmuid = :pmuid");
        setListCriteria("1=1");
        String[] target = {"pmuid", "pmnum"};
        String[] source = {"pmuid", "pmnum"};
        setLookupKeyMapInOrder(target, source);
	}
	
	@Override
	public void initValue() throws MXException, RemoteException {
		super.initValue();
		MboValue mbv = getMboValue();
		Mbo lfEvent = mbv.getMbo();
		// With no pmuid, the field keeps whatever value the base initValue gave it.
		if (!lfEvent.isNull("pmuid"))
		{
			mbv.setValue(lfEvent.getString("PLUSAPM.pmnum"), 11L);
		}
	}

}
