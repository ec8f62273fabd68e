/*
 * Stand-in for the host framework's class PMRemote: the remote view of a preventive-maintenance
 * record, with its work generation.
 */
package psdi.app.pm;

import java.rmi.RemoteException;

import psdi.mbo.StatefulMboRemote;
import psdi.util.MXException;

public interface PMRemote extends StatefulMboRemote
{
	public void generateWork(boolean useFreqCrit, int leadTime) throws MXException, RemoteException;
}
