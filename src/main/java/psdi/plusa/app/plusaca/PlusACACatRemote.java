/*
 * Remote interface through which clients call the catalog's item-master and end-item methods.
 */
package psdi.plusa.app.plusaca;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

public interface PlusACACatRemote extends MboRemote
{
	public void addToItemMaster() throws RemoteException, MXException;

	public boolean isEndItem() throws RemoteException, MXException;
}
