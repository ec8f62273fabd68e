/*
 * Stand-in for the host framework's class MeterReadingSetRemote: the remote view of a set of meter readings.
 */
package psdi.app.asset;

public interface MeterReadingSetRemote extends psdi.mbo.MboSetRemote
{
}
