/*
 * Stand-in for the host framework's class NonPersistentMbo: a record held in memory only.
 */
package psdi.mbo;

import java.rmi.RemoteException;

public class NonPersistentMbo extends Mbo implements NonPersistentMboRemote
{
    public NonPersistentMbo(MboSet ms) throws RemoteException
    {
        super(ms);
    }
}
