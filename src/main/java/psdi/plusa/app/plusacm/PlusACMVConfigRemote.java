package psdi.plusa.app.plusacm;

import psdi.mbo.MboRemote;

/**
Remote Interface for Mbo vconfig.
*/
public interface PlusACMVConfigRemote extends MboRemote
{
}
