package psdi.plusa.app.plusatr;

import psdi.mbo.MboRemote;

/**
 * Remote interface for PlusATRStatus; adds nothing to MboRemote.
 */
public interface PlusATRStatusRemote extends MboRemote {
}
