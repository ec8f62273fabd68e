/*
 * Stand-in for the host framework's class PMMeterSetRemote: the remote view of a set of PM meters.
 */
package psdi.app.pm;

public interface PMMeterSetRemote extends psdi.mbo.MboSetRemote
{
}
