/*
 * Remote type for PlusALFCntOffset records, declaring nothing beyond MboRemote.
 */
package psdi.plusa.app.plusalf;

import psdi.mbo.MboRemote;

public interface PlusALFCntOffsetRemote extends MboRemote {
}
