/*
 * Stand-in for the host framework's class PMSetRemote: the remote view of a set of preventive-maintenance records.
 */
package psdi.app.pm;

public interface PMSetRemote extends psdi.mbo.MboSetRemote
{
}
