/*
 * Stand-in for the host framework's class WOSetRemote: the remote view of a set of work orders.
 */
package psdi.app.workorder;

public interface WOSetRemote extends psdi.mbo.MboSetRemote
{
}
