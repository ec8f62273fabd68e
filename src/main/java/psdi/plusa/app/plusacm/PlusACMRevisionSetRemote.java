package psdi.plusa.app.plusacm;

import psdi.mbo.MboSetRemote;

/**
Remote Interface for MboSet revision
*/
public interface PlusACMRevisionSetRemote extends MboSetRemote
{
}
