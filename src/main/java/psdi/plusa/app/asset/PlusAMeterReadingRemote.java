/*
 * Remote interface for PlusAMeterReading that adds no methods to MeterReadingRemote.
 */
package psdi.plusa.app.asset;

import psdi.app.asset.MeterReadingRemote;

public interface PlusAMeterReadingRemote extends MeterReadingRemote{}
