/*
 * Remote interface for the extended meter set; it declares no members of its own.
 */
package psdi.plusa.app.meter;

import psdi.app.meter.MeterSetRemote;

public interface PlusAMeterSetRemote extends MeterSetRemote {
}
