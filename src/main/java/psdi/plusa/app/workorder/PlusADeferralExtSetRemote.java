/*
 * Remote interface for PlusADeferralExtSet; it declares no members.
 */
package psdi.plusa.app.workorder;

import psdi.mbo.MboSetRemote;

public interface PlusADeferralExtSetRemote extends MboSetRemote {
}
