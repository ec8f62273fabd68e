package psdi.plusa.app.plusacm;

import psdi.mbo.MboRemote;

/**
Remote Interface for Mbo step.
*/
public interface PlusACMStepRemote extends MboRemote
{
}
