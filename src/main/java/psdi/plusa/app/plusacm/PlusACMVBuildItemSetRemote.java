package psdi.plusa.app.plusacm;

import psdi.mbo.MboSetRemote;

/**
Remote Interface for MboSet vbuilditem
*/
public interface PlusACMVBuildItemSetRemote extends MboSetRemote
{
}
