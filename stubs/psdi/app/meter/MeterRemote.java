/*
 * Stand-in for the host framework's class MeterRemote: the remote view of a meter.
 */
package psdi.app.meter;

public interface MeterRemote extends psdi.mbo.MboRemote
{
}
