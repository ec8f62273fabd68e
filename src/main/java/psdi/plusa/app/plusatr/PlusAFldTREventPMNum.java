/*
 * Field class linking an event to a master PM. The lookup copies masterpmid into dueatmasterpmid
 * and masterpmnum into pmnum. While a master PM is set, the compliance date, meter name, count and
 * due-at-count fields are read-only; clearing the PM nulls dueatmasterpmid and unlocks them. On
 * load, initValue also has the owning PlusATREvent run updateDueAtMasterPM.
 */
package psdi.plusa.app.plusatr;

import java.rmi.RemoteException;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.Mbo;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboValue;
import psdi.util.MXException;

public class PlusAFldTREventPMNum extends MAXTableDomain {

    public PlusAFldTREventPMNum(MboValue mbv) {
        super(mbv);
        setRelationship("MASTERPM", "masterpmid = :dueatmasterpmid");
        setListCriteria("1=1");
        final String[] target = new String[]{"dueatmasterpmid", "pmnum"};
        final String[] source = new String[]{"masterpmid", "masterpmnum"};
        setLookupKeyMapInOrder(target, source);
    }

    public void initValue() throws MXException, RemoteException {
        super.initValue();

        Mbo trEvent = getMboValue().getMbo();
        if (!trEvent.isNull("dueatmasterpmid")) {
            MboRemote masterPM = trEvent.getMboSet("MASTERPM").getMbo(0);
            if (masterPM != null) {
                getMboValue().setValue(masterPM.getString("masterpmnum"), MboConstants.NOACCESSCHECK);
            }
            // Fields are locked on load only when a master PM is already linked.
            trEvent.setFieldFlag(new String[]{"complybydate", "meterid", "metername", "count", "dueatcount"}, MboConstants.READONLY, true);
        } 
        ((PlusATREvent) trEvent).updateDueAtMasterPM();   
    }

    public void action() throws MXException, RemoteException {

        super.action();
        
        final MboValue mbv = getMboValue();
        final Mbo trEvent = mbv.getMbo();
        // Clearing the PM unlocks all five fields, meterid included.
        if (mbv.isNull()) {
            trEvent.setValueNull("dueatmasterpmid", 11L);
            trEvent.setFieldFlag(new String[]{"complybydate", "meterid", "metername", "count", "dueatcount"}, MboConstants.READONLY, false);
        }
        else {
            trEvent.setValueNull("complybydate", 11L);
            trEvent.setValueNull("meterid", 11L);
            trEvent.setValueNull("metername", 11L);
            trEvent.setValueNull("count", 11L);
            trEvent.setValue("dueatcount", false, 11L);
            trEvent.setFieldFlag(new String[]{"complybydate", "metername", "count", "dueatcount"}, MboConstants.READONLY, true);
        }    
    }

}
