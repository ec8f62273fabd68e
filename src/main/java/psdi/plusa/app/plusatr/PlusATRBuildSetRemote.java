/*
 * Remote interface for the TR build set, exposing autoCreate and one relationship-name constant.
 */
package psdi.plusa.app.plusatr;

import java.rmi.RemoteException;

import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

public interface PlusATRBuildSetRemote extends MboSetRemote
{
	public static final String PLUSACMVBUILD = "PLUSACMVBUILD";
	public abstract void autoCreate() throws RemoteException, MXException;
}
