/*
 * When the isdefault flag is set to true, clears it on every other record in the same set, so that
 * only the checked record stays default.
 */
package psdi.plusa.app.plusacm;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.util.MXException;

public class PlusAFldCMXCatIsDefault extends MboValueAdapter {

    public PlusAFldCMXCatIsDefault(MboValue mbv) {
        super(mbv);
    }

    @Override
    public void action() throws MXException, RemoteException {
        super.action();

        MboValue mbv = getMboValue();
        // Only do something if this is checked.
        if (mbv.isNull() || !mbv.getBoolean()) {
            // A false or null value never touches the other records.
            return;
        }

        // Uncheck any other is default on the MboSet
        Mbo cmXCat = mbv.getMbo();
        MboSetRemote cmXCatSet = cmXCat.getThisMboSet();
        for (MboRemote mbo = cmXCatSet.moveFirst(); mbo != null; mbo = cmXCatSet.moveNext()) {
            // Matching on unique ID skips the record that was just checked.
            if (mbo.getUniqueIDValue() != cmXCat.getUniqueIDValue()) {
                mbo.setValue("isdefault", false, 11L);
            }
        }
    }

}
