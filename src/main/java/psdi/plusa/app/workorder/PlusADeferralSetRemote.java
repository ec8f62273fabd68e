/*
 * Remote interface for PlusADeferralSet; it declares no members.
 */
package psdi.plusa.app.workorder;

import psdi.mbo.MboSetRemote;

public interface PlusADeferralSetRemote extends MboSetRemote {
}
