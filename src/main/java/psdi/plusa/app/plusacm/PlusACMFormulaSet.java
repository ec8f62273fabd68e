/*
 * Formula collection whose factory makes every row a PlusACMFormula, so its delete, undelete and
 * relation rules apply.
 */
package psdi.plusa.app.plusacm;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class PlusACMFormulaSet extends MboSet implements PlusACMFormulaSetRemote {

    public PlusACMFormulaSet(MboServerInterface ms) throws RemoteException {
        super(ms);
    }

    /**
     * Called by the base set for each row it creates or fetches.
     */
    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException {
        return new PlusACMFormula(ms);
    }

}
