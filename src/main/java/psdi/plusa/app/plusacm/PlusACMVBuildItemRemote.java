package psdi.plusa.app.plusacm;

import psdi.mbo.MboRemote;

/**
Remote Interface for Mbo vbuilditem.
*/
public interface PlusACMVBuildItemRemote extends MboRemote
{
}
