/*
 * Stand-in for the host framework's class NonPersistentMboSet: a set held in memory only (a
 * dialog's), with no table. setup() is called by the host when the dialog opens and gives the
 * set's row, adding it when the set is empty.
 */
package psdi.mbo;

import java.rmi.RemoteException;

import psdi.util.MXException;

public class NonPersistentMboSet extends MboSet implements NonPersistentMboSetRemote
{
    public NonPersistentMboSet(MboServerInterface ms) throws RemoteException
    {
        super(ms);
    }

    public MboRemote setup() throws MXException, RemoteException
    {
        return isEmpty() ? add() : getMbo(0);
    }
}
