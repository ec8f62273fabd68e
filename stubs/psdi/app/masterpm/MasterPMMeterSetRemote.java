/*
 * Stand-in for the host framework's class MasterPMMeterSetRemote: the remote view of a set of master PM meters.
 */
package psdi.app.masterpm;

public interface MasterPMMeterSetRemote extends psdi.mbo.MboSetRemote
{
}
