/*
 * Remote set interface for events that adds three string constants: MASTERPM, METERM and METERA.
 */
package psdi.plusa.app.plusatr;

import psdi.mbo.MboSetRemote;

public interface PlusATREventSetRemote extends MboSetRemote {
    public static final String MASTERPM =   "MASTERPM";
    public static final String METERM = "METERM";
    public static final String METERA = "METERA";
}
