/*
 * Remote interface of RapMbo; it adds nothing to the platform Mbo remote interface.
 */
package psdi.plusa.mbo;

import psdi.mbo.MboRemote;

public interface RapMboRemote extends MboRemote
{
}
