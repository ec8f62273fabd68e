/*
 * Stand-in for the host framework's class LocOperSetRemote: the remote view of a set of operating locations; only tested with instanceof here.
 */
package psdi.app.location;

public interface LocOperSetRemote extends psdi.mbo.MboSetRemote
{
}
