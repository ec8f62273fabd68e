package psdi.plusa.app.plusacm;

import psdi.mbo.MboSetRemote;

/**
Remote Interface for MboSet vbuild
*/
public interface PlusACMVBuildSetRemote extends MboSetRemote
{
}
