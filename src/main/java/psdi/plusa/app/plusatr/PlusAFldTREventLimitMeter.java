/*
 * Field class for choosing a limit meter among meters whose type maps to CONTINUOUS in the
 * METERTYPE synonym domain. The lookup writes meterid into assetmeterid and the meter name into
 * limitmeter. initValue shows the name of the meter found through METERA when assetmeterid is set.
 * action() clears assetmeterid when the name is cleared.
 */
package psdi.plusa.app.plusatr;

import java.rmi.RemoteException;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.Mbo;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboValue;
import psdi.util.MXException;

public class PlusAFldTREventLimitMeter extends MAXTableDomain {

    public PlusAFldTREventLimitMeter(MboValue mbv) {
        super(mbv);
        setRelationship("METER", "meterid = :assetmeterid");
        // The subquery keeps any meter type whose synonym value maps to CONTINUOUS, so
        // user-defined synonyms of that type are listed too.
        setListCriteria("metertype in (select value from synonymdomain where maxvalue='CONTINUOUS' and domainid='METERTYPE')");
        final String[] target = new String[]{"assetmeterid", "limitmeter"};
        final String[] source = new String[]{"meterid", "metername"};
        setLookupKeyMapInOrder(target, source);
    }

    public void initValue() throws MXException, RemoteException {
        super.initValue();

        Mbo trEvent = getMboValue().getMbo();
        if (!trEvent.isNull("assetmeterid")) {
            MboRemote meter = trEvent.getMboSet("METERA").getMbo(0);
            if (meter != null) {
                getMboValue().setValue(meter.getString("metername"), MboConstants.NOACCESSCHECK);
            }
        } 
    }

    public void action() throws MXException, RemoteException {

        super.action();
        
        if (getMboValue().isNull()) {
            Mbo mbo = getMboValue().getMbo();
            // The null is cast to String to select the String overload of setValue.
            mbo.setValue("assetmeterid", (String)null, 11L);
        }
    }

}
