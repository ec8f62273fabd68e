/*
 * Remote interface for mapping records that also exposes getMboServer to remote callers.
 */
package psdi.plusa.app.plusaan;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;

public interface PlusANBDIMappingRemote extends MboRemote {
	public MboServerInterface getMboServer() throws RemoteException;
}
