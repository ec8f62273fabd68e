/*
 * Declares the two qualification methods that log entries call on their parent log after add and
 * after save.
 */
package psdi.plusa.app.plusalogs;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

public interface PlusALogsRemote  extends MboRemote {

	void queueQualEvaluation(MboRemote logEntry) throws RemoteException, MXException;

	void evaluateQualLogs() throws RemoteException, MXException;
}
