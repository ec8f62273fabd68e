/*
 * Marks label business objects for remote access, adding no members.
 */
package psdi.plusa.app.plusacm;

import psdi.mbo.MboRemote;

public interface PlusACMLabelRemote extends MboRemote {
}
