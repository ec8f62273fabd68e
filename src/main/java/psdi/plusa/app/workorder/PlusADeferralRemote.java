/*
 * Remote interface implemented by PlusADeferral; it adds no members.
 */
package psdi.plusa.app.workorder;

import psdi.mbo.MboRemote;

public interface PlusADeferralRemote extends MboRemote	{
}
