/*
 * Remote set interface that adds two string constants, PLUSACACAT and PLUSACASUPER.
 */
package psdi.plusa.app.plusatr;

import psdi.mbo.MboSetRemote;

public interface PlusATRCatSetRemote extends MboSetRemote {
    final String PLUSACACAT =   "PLUSACACAT";
    static final String PLUSACASUPER = "PLUSACASUPER";
}
