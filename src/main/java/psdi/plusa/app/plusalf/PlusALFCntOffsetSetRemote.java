/*
 * Remote type for PlusALFCntOffsetSet, declaring nothing beyond MboSetRemote.
 */
package psdi.plusa.app.plusalf;

import psdi.mbo.MboSetRemote;

public interface PlusALFCntOffsetSetRemote extends MboSetRemote {
}
