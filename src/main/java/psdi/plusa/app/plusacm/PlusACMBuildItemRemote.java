/*
 * Marker remote interface that extends MboRemote and declares no members of its own.
 */
package psdi.plusa.app.plusacm;

import psdi.mbo.MboRemote;

public interface PlusACMBuildItemRemote extends MboRemote
{}
