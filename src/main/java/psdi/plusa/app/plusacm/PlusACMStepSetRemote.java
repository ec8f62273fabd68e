package psdi.plusa.app.plusacm;

import psdi.mbo.MboSetRemote;

/**
Remote Interface for MboSet step
*/
public interface PlusACMStepSetRemote extends MboSetRemote
{
}
