/*
 * Remote contract for sub-asset meter records, adding nothing to the base contract.
 */
package psdi.plusa.app.plusanewas;

import psdi.mbo.MboRemote;

public interface PlusANewSubMeterRemote extends MboRemote
{
	
}
