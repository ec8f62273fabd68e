/*
 * Remote interface for the extended meter, adding nothing to the base meter interface.
 */
package psdi.plusa.app.meter;

import psdi.app.meter.MeterRemote;

public interface PlusAMeterRemote extends MeterRemote {
}
