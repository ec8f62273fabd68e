/*
 * Field class for choosing the event's meter among meters whose type maps to CONTINUOUS in the
 * METERTYPE synonym domain, copying meterid and metername. initValue shows the name of the meter
 * found through METERM when meterid is set. action() clears meterid when the name is cleared and
 * then has the event recompute its due-at-master-PM state.
 */
package psdi.plusa.app.plusatr;

import java.rmi.RemoteException;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.Mbo;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboValue;
import psdi.util.MXException;

public class PlusAFldTREventMeterName extends MAXTableDomain {

    public PlusAFldTREventMeterName(MboValue mbv) {
        super(mbv);
        setRelationship("METER", "meterid = :meterid");
        setListCriteria("metertype in (select value from synonymdomain where maxvalue='CONTINUOUS' and domainid='METERTYPE')");
        final String[] target = new String[]{"meterid", "metername"};
        final String[] source = new String[]{"meterid", "metername"};
        setLookupKeyMapInOrder(target, source);
    }

    public void initValue() throws MXException, RemoteException {
        super.initValue();

        Mbo trEvent = getMboValue().getMbo();
        if (!trEvent.isNull("meterid")) {
            MboRemote meter = trEvent.getMboSet("METERM").getMbo(0);
            if (meter != null) {
                getMboValue().setValue(meter.getString("metername"), MboConstants.NOACCESSCHECK);
            }
        } 
    }

    /**
     * The record must be a PlusATREvent or the cast fails. meterid is cleared first, so
     * updateDueAtMasterPM sees the cleared meter; it runs on every change, not only when the field
     * is cleared.
     */
    public void action() throws MXException, RemoteException {

        super.action();
        
        final MboValue mbv = getMboValue();
        final PlusATREvent trEvent = (PlusATREvent)mbv.getMbo();
 
        if (getMboValue().isNull()) {
            trEvent.setValue("meterid", (String)null, 11L);
        }  
         
        trEvent.updateDueAtMasterPM();
    }

}
