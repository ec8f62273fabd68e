/*
 * Business object for one log entry under a log. add stamps the current date, copies logid and
 * assetnum from the owner and passes the entry to the parent log. appValidate checks the dates and
 * the paired quantity and unit fields, then derives duration. delete refuses while problems or
 * crews refer to the entry, and save asks the parent log, found through getParentLog, to evaluate
 * qualifications.
 */
package psdi.plusa.app.plusalogs;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class PlusALogEntry extends Mbo implements PlusALogEntryRemote {

	public PlusALogEntry(MboSet ms) throws RemoteException {
		super(ms);
	}

	/**
	 * Returns the owner when it is a PLUSALOGS record with the same logid and assetnum; otherwise
	 * it queries $parentLog on those two keys and takes the first row, so callers check for null.
	 */
	public PlusALogsRemote getParentLog() throws RemoteException, MXException {
		MboRemote owner = getOwner();
		if (owner != null && owner.isBasedOn("PLUSALOGS") && owner.getString("logid").equals(getString("logid")) && owner.getString("assetnum").equals(getString("assetnum"))) {
			return (PlusALogsRemote)owner;
		}
		
		return (PlusALogsRemote)getMboSet("$parentLog", "PLUSALOGS", "logid=:logid and assetnum=:assetnum").getMbo(0);
	}

	@Override
	public void init() throws MXException {
		try {
			// Duration stays editable only while either date is blank, because once both are set
			// calculateDuration derives it.
			if (isNull("startdatetime") || isNull("enddatetime")) {
				this.setFieldFlag("duration",READONLY,false);
			} else {
				this.setFieldFlag("duration",READONLY,true);
			}
		} catch (RemoteException e) {
			throw new MXApplicationException("system", "remoteexception");
		}
	}

	public void add() throws MXException, RemoteException {
		super.add();
		Date todayDate = MXServer.getMXServer().getDate();
		
		// super.add runs first so that these values replace any defaults set there.
		setValue("tripdate", MXServer.getMXServer().getDate(), 3L);
		setValue("startdatetime", todayDate, 3L);

		// The keys must be set before getParentLog, since both its owner match and its fallback
		// query read this entry's logid and assetnum.
		MboRemote owner = getOwner();
		if (owner != null) {
			setValue("logid", owner.getString("logid"));
            setValue("assetnum", owner.getString("assetnum"));
		}
		
		PlusALogsRemote parent = getParentLog();
		if (parent != null) {
			parent.queueQualEvaluation(this);
		}
	}

	protected void save() throws MXException, RemoteException {
		super.save();
		
		PlusALogsRemote parent = getParentLog();
		if (parent != null) {
			// This runs only after the entry itself has been saved.
			parent.evaluateQualLogs();
		}
	}

	public void appValidate() throws MXException, RemoteException {
		super.appValidate();
		// The start date is checked first; an empty start date is skipped.
		checkStartDate();
		checkDates();
		// This runs after checkDates, so a derived duration is never negative.
		calculateDuration();
		// Quantity and unit must be filled together or both left empty; for example, fuelqty 20
		// with blank units fails with unitsRequired.
		if (!isNull("units") && isNull("fuelqty")) {
			throw new MXApplicationException("plusalogs", "fuelQtyRequired");
		}
		
		if (!isNull("fuelqty") && isNull("units")) {
			throw new MXApplicationException("plusalogs", "unitsRequired");
		}
		
		if (!isNull("tripunits") && isNull("tripqty")) {
			throw new MXApplicationException("plusalogs", "tripQtyRequired");
		}
		
		if (!isNull("tripqty") && isNull("tripunits")) {
			throw new MXApplicationException("plusalogs", "tripUnitsRequired");
		}
	}

	private void checkDates() throws MXException, RemoteException {
		if (!isNull("startdatetime") && !isNull("enddatetime")) {
			if (getDate("enddatetime").before(getDate("startdatetime"))) {
				throw new MXApplicationException("labor", "finishbeforestart");
			}
		}
	}

	private void checkStartDate() throws MXException, RemoteException {
		Date currentDate = MXServer.getMXServer().getDate();
		if (!isNull("startdatetime") && getDate("startdatetime").after(currentDate)) {
			throw new MXApplicationException("plusalogs", "startDateExceedSysDate");
		}
	}

	/**
	 * Stores the hours between the two dates and locks the field. For example, 08:00 to 10:30 is
	 * 9,000,000 ms divided by 3,600,000, giving 2.5. With either date blank the field is reopened
	 * for manual entry.
	 */
	public void calculateDuration() throws MXException, RemoteException {
	    if (!isNull("startdatetime") && !isNull("enddatetime")) {
	    	Date startDate = getDate("startdatetime");
	        Date endDate = getDate("enddatetime");
	        
	        double diff = 0.0;
	        
	        // duration in hours
	        diff = (endDate.getTime() - startDate.getTime()) / (1000 * 60 * 60.0);
	        setValue("duration", diff, NOACCESSCHECK);
	        setFieldFlag("duration",READONLY,true);
	    } else {
	    	setFieldFlag("duration",READONLY,false);
	    }
	}

	/**
	 * Blocks the delete while the entry's own problem or crew sets hold rows, or while any PLUSACM
	 * or PLUSACREW row on the owner has this trip number, compared without case; super.delete runs
	 * only after every check passes.
	 */
	public void delete(long accessModifier) throws MXException, RemoteException {
		if (!getMboSet("PLUSALOGPROBLEMS").isEmpty()) {
			 throw new MXApplicationException("plusalogs", "tripHasProblems");
		}
		
		if (!getMboSet("PLUSACREWS").isEmpty()) {
			 throw new MXApplicationException("plusalogs", "tripHasCrews");
		}
		
		MboRemote owner = getOwner();	 
		MboSetRemote logProblems = owner.getMboSet("PLUSACM");	
		MboSetRemote logCrews = owner.getMboSet("PLUSACREW");
		
		String tripNum = getString("tripnum");
		for (MboRemote logProblem = logProblems.moveFirst(); logProblem != null; logProblem = logProblems.moveNext()) {
			  if (logProblem.getString("plusatripnum").equalsIgnoreCase(tripNum)) {
				  throw new MXApplicationException("plusalogs", "logProbCrewExist");
			  }
		}
		
		for (MboRemote logCrew = logCrews.moveFirst(); logCrew != null; logCrew = logCrews.moveNext()) {
			  if (logCrew.getString("tripnum").equalsIgnoreCase(tripNum)) {
				 throw new MXApplicationException("plusalogs", "logProbCrewExist");
			  }
		}
		
		super.delete(accessModifier);
	}

	public void undelete() throws MXException, RemoteException {
		super.undelete();
	}
}
