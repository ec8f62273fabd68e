/*
 * Marks formula business objects for remote access, adding nothing to MboRemote.
 */
package psdi.plusa.app.plusacm;

import psdi.mbo.MboRemote;

public interface  PlusACMFormulaRemote extends MboRemote {
}
