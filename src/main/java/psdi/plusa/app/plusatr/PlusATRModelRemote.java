/*
 * Remote interface for model rows. It adds nothing to MboRemote.
 */
package psdi.plusa.app.plusatr;

import psdi.mbo.MboRemote;

public interface PlusATRModelRemote extends MboRemote {
}
