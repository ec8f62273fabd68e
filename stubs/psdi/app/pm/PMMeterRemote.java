/*
 * Stand-in for the host framework's class PMMeterRemote: the remote view of a PM meter.
 */
package psdi.app.pm;

public interface PMMeterRemote extends psdi.mbo.MboRemote
{
}
