/*
 * Stand-in for the host framework's class MeterReadingRemote: the remote view of a meter reading.
 */
package psdi.app.asset;

public interface MeterReadingRemote extends psdi.mbo.MboRemote
{
}
