/*
 * Names three formula relations; PlusACMFormula.getMboSet builds its own where clauses for the
 * config and SR names.
 */
package psdi.plusa.app.plusacm;

import psdi.mbo.MboSetRemote;

public interface PlusACMFormulaSetRemote extends MboSetRemote {

    public static final String PLUSACMFORMULACONFIG = "PLUSACMFORMULACONFIG"; //NOT TRANSLATABLE
    public static final String PLUSACMFORMULAPATH = "PLUSACMFORMULAPATH"; //NOT TRANSLATABLE
    public static final String PLUSACMFORMULASR = "PLUSACMFORMULASR"; //NOT TRANSLATABLE

}
