/*
 * Stand-in for the host framework's class FauxMboSet: a set made on an owner record whose rows the
 * subclass puts in mboVec itself (in init(UserInfo) or fetchMbos); nothing is read from a table.
 */
package psdi.mbo;

import java.rmi.RemoteException;

import psdi.security.UserInfo;
import psdi.util.MXException;

public class FauxMboSet extends MboSet implements FauxMboSetRemote
{
    protected MboRemote ownerMbo;

    public FauxMboSet(MboRemote ownerMbo) throws RemoteException
    {
        super(null);
        this.ownerMbo = ownerMbo;
    }

    public void init(UserInfo userInfo) throws MXException, RemoteException
    {
    }

    public void fetchMbos(int toPosition) throws MXException, RemoteException
    {
    }

    void fetch() throws MXException, RemoteException
    {
        fetchMbos(Integer.MAX_VALUE);
    }
}
