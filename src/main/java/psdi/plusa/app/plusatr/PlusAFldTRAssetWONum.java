/*
 * Field class that looks up a work order through the WORKORDER relationship on workorderid,
 * copying workorderid and wonum back; on initialization it fills the field with the related work
 * order's wonum.
 */
package psdi.plusa.app.plusatr;

import java.rmi.RemoteException;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboValue;
import psdi.util.MXException;

public class PlusAFldTRAssetWONum extends MAXTableDomain {

    public PlusAFldTRAssetWONum(MboValue mbv) {
        super(mbv);
        setRelationship("WORKORDER", "workorderid = :workorderid");
        setListCriteria("1=1");
        final String[] target = new String[]{"workorderid", "wonum"};
        final String[] source = new String[]{"workorderid", "wonum"};
        setLookupKeyMapInOrder(target, source);
    }

    public void initValue() throws MXException, RemoteException {
        super.initValue();

        // When no work order matches, the value from the base initValue stays.
        MboRemote wo = getMboValue().getMbo().getMboSet("WORKORDER").getMbo(0);
        if (wo != null) {
            getMboValue().setValue(wo.getString("wonum"), MboConstants.NOACCESSCHECK);
        } 
    }
	
}
