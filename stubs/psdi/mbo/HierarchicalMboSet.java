/*
 * Stand-in for the host framework's class HierarchicalMboSet: a set shown as a tree; the subclass
 * gives the tree's nodes (see HierarchicalMboSetRemote).
 */
package psdi.mbo;

import java.rmi.RemoteException;

public abstract class HierarchicalMboSet extends MboSet implements HierarchicalMboSetRemote
{
    public HierarchicalMboSet(MboServerInterface ms) throws RemoteException
    {
        super(ms);
    }
}
