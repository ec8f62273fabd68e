/*
 * Remote interface for RapMboSet that adds nothing to MboSetRemote.
 */
package psdi.plusa.mbo;

import psdi.mbo.MboSetRemote;

public interface RapMboSetRemote extends MboSetRemote
{}
