/*
 * Remote contract for new-asset record sets; its constants name objects, and PlusANewSub compares
 * its owner against PLUSANEWASSET.
 */
package psdi.plusa.app.plusanewas;

import psdi.mbo.MboSetRemote;

public interface PlusANewAssetSetRemote extends MboSetRemote
{
    String PLUSANEWASSET = "PLUSANEWASSET";
    String PLUSACACAT = "PLUSACACAT";
    String PLUSACMVBUILD = "PLUSACMVBUILD";
    String ASSET = "ASSET";
    String LOCATIONS = "LOCATIONS";
    String PLUSANEWASSETMETER = "PLUSANEWASSETMETER";
    String PLUSANEWSUB = "PLUSANEWSUB";
    
}
