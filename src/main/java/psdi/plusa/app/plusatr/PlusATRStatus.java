/*
 * Business object for one status-history row. It is marked READONLY as soon as it is built. On add
 * it takes PLUSATRID, STATUS and the user name from a PlusATRRemote owner, and on modify it stamps
 * the server date and the user.
 */
package psdi.plusa.app.plusatr;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.server.MXServer;
import psdi.util.MXException;

public class PlusATRStatus extends Mbo implements PlusATRStatusRemote {

    public PlusATRStatus(MboSet ms) throws RemoteException {
        super(ms);
        // Every row is set to READONLY as soon as it is built.
        setFlag(READONLY, true);
    }

    /**
     * super.add is not called. The values are written with NOACCESSCHECK so they pass despite the
     * READONLY flag set in the constructor. An owner of any other type leaves the row empty.
     */
    public void add()
            throws MXException, RemoteException {
        MboRemote m = getOwner();
        if(m instanceof PlusATRRemote) {
            setValue("PLUSATRID", m.getLong("PLUSATRID"), NOACCESSCHECK);
            setValue("STATUS", m.getString("STATUS"), NOACCESSCHECK);
            setValue("CHANGEBY", getUserInfo().getUserName(), NOACCESSCHECK);
        }
    }

    /**
     * CHANGEDATE comes from the server clock, not the client, and CHANGEBY comes from the current
     * user.
     */
    public void modify()
            throws MXException, RemoteException {
        super.modify();
        setValue("CHANGEDATE", MXServer.getMXServer().getDate(), NOACCESSCHECK);
        setValue("CHANGEBY", getUserInfo().getUserName(), NOACCESSCHECK);
    }
}
