/*
 * Remote interface for PlusAMeterReadingSet that adds no methods to MeterReadingSetRemote.
 */
package psdi.plusa.app.asset;

import psdi.app.asset.MeterReadingSetRemote;

public interface PlusAMeterReadingSetRemote extends MeterReadingSetRemote{}
