/*
 * Stand-in for the host framework's class MeterSetRemote: the remote view of a set of meters.
 */
package psdi.app.meter;

public interface MeterSetRemote extends psdi.mbo.MboSetRemote
{
}
