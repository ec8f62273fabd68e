/*
 * Remote interface for a path record that returns its PathSteps string.
 */
package psdi.plusa.app.plusacm;

import java.rmi.RemoteException;

import psdi.plusa.mbo.RapHierarchicalMboRemote;

public interface PlusACMPathRemote extends RapHierarchicalMboRemote
{
	public String PathSteps()
	throws RemoteException;
}
