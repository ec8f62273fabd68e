/*
 * Stand-in for the host framework's class MasterPMSetRemote: the remote view of a set of master PMs.
 */
package psdi.app.masterpm;

public interface MasterPMSetRemote extends psdi.mbo.MboSetRemote
{
}
