/*
 * Remote contract for sets of sub-asset meter records, adding no members.
 */
package psdi.plusa.app.plusanewas;

import psdi.mbo.MboSetRemote;

public interface PlusANewSubMeterSetRemote extends MboSetRemote
{
	
}
