package psdi.plusa.app.plusanewas;

import psdi.mbo.MboRemote;

/**
 * This is the remote interface for the plusanewassetmeter object.
 * 
 * 
 */
public interface PlusANewAssetMeterRemote extends MboRemote {

}
