package psdi.plusa.app.plusacm;

import psdi.mbo.MboRemote;

/**
 * Remote interface for PlusACMXFormula.
 */
public interface PlusACMXFormulaRemote extends MboRemote
{
}
