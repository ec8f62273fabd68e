package psdi.plusa.app.plusacm;

import psdi.mbo.MboRemote;

/**
 * Remote interface for PlusACMXCat.
 */
public interface PlusACMXCatRemote extends MboRemote
{
}
