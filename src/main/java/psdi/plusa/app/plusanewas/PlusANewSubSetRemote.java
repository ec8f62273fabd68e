/*
 * Object names that PlusANewSub and its meters use to fetch related sets and check owner types.
 */
package psdi.plusa.app.plusanewas;

import psdi.mbo.MboSetRemote;

public interface PlusANewSubSetRemote extends MboSetRemote
{
	String PLUSANEWSUB = "PLUSANEWSUB";
	String PLUSANEWSUBMETER = "PLUSANEWSUBMETER";
	String ASSET = "ASSET";
	String PLUSACMVBUILD = "PLUSACMVBUILD";
}
