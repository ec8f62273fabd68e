/*
 * Remote interface that PlusADeferralExt implements; it declares no members.
 */
package psdi.plusa.app.workorder;

import psdi.mbo.MboRemote;

public interface PlusADeferralExtRemote extends MboRemote	{
}
