package psdi.plusa.app.plusacm;

import psdi.mbo.MboRemote;

/**
Remote Interface for Mbo vbuild.
*/
public interface PlusACMVBuildRemote extends MboRemote
{
}
