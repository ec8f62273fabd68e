/*
 * Remote interface for event rows. It adds nothing to MboRemote.
 */
package psdi.plusa.app.plusatr;

import psdi.mbo.MboRemote;

public interface PlusATREventRemote extends MboRemote {
}
