/*
 * Business object for a log header. It blocks deletion while PLUSACM or PLUSACREW rows exist,
 * deletes its entries along with itself, and duplicates itself together with its attached
 * documents. Log entries call its two qualification methods when they are added and saved.
 */
package psdi.plusa.app.plusalogs;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValueInfo;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class PlusALogs extends Mbo implements PlusALogsRemote {
	public PlusALogs(MboSet ms) throws RemoteException {
		super(ms);
	}

	public void canDelete() throws MXException, RemoteException {
		MboSetRemote logProblems = getMboSet("PLUSACM");
		MboSetRemote logMeters = getMboSet("PLUSACREW");
		
		if (logProblems != null && !logProblems.isEmpty()) {
			throw new MXApplicationException("plusalogs", "logProbCrewExist");
		}
		
		if (logMeters != null && !logMeters.isEmpty()) {
			throw new MXApplicationException("plusalogs", "logProbCrewExist");
		}
	}

	public void delete(long modifier) throws MXException, RemoteException {
		// Entries are deleted with the log; NOACCESSCHECK is passed to deleteAll.
		MboSetRemote logEntries = getMboSet("PLUSALOGENTRY");
		logEntries.deleteAll(NOACCESSCHECK);
		super.delete(modifier);
	}

	public MboRemote duplicate() throws MXException, RemoteException {
		MboRemote duplicatedLog = copy();
		MboSetRemote doclinks = getMboSet("DOCLINKS");
		
		// copy does not bring the attached documents, so they are copied on their own into the new
		// log's DOCLINKS set.
		doclinks.copy(duplicatedLog.getMboSet("DOCLINKS"));
		
		return duplicatedLog;
	}

	/**
	 * Names match without case, and true leaves the field out of the copy, so a duplicated log
	 * gets its own LOGID and HASPROBLEM.
	 */
	protected boolean skipCopyField(MboValueInfo mvi) throws RemoteException, MXException {
		if (mvi.getName().equalsIgnoreCase("LOGID")) {
			return true;
		}
		
		if (mvi.getName().equalsIgnoreCase("HASPROBLEM")) {
			return true;
		}

		return false;
	}

	public void queueQualEvaluation(MboRemote logEntry) throws RemoteException, MXException {
	
	}

	public void evaluateQualLogs() throws RemoteException, MXException {
	
	}
}
