/*
 * Remote access to a model's current build and configuration references, which live only on the
 * model object.
 */
package psdi.plusa.app.plusacm;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.plusa.mbo.RapMboRemote;

public interface PlusACMModelRemote extends RapMboRemote {

    public MboRemote getCMBuild() throws RemoteException;
    public void setCMBuild(MboRemote mbo) throws RemoteException;

    public MboRemote getCMConfig() throws RemoteException;
    public void setCMConfig(MboRemote mbo) throws RemoteException;
}
