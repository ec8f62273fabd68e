package psdi.plusa.app.plusacm;

import psdi.mbo.MboRemote;

/**
Remote Interface for Mbo revision.
*/
public interface PlusACMRevisionRemote extends MboRemote
{
}
