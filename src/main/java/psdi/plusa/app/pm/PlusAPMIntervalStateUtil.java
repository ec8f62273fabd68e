package psdi.plusa.app.pm;

import java.rmi.RemoteException;

import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/*
 *  This class handles switching the basis from one state 
 *  to another and updating the corresponding values.
 * 
 * 	There are 3 base states:
 *    - Absolute: When basis is in absolute state, the interval is a value within a given range.
 * 		eg. Frequency = 100, alertint =70, warnint =80
 *    - Percent: When basis is in Percent state, the interval is a percentage of the frequency.
 *    	eg. Frequency = 100, alertint =70% (of frequency) ie. 70 , warnint=80% (of frequency) ie. 80
 *    - Prior: When the basis is in Prior state, the interval is a value lower than the frequency.
 * 		eg. Frequency = 100, alertint = 30 (30 less than frequency), warnint = 20 (20 less than frequency) 
 *
 *  Absolute	— Prior requires a calculation: A_Prior = F - A_Abs
 *  Absolute  — Percent requires a calculation: A_Percent = (A_Abs * 100) / F
 *  Prior     — Percent requires a calculation: A_Percent = ((F - A_Prior)*100) / F
 *     
 * 	e.g. F= 100, A_Abs = 70, A_Prior = 30, A_Percent = 70%
 */
public class PlusAPMIntervalStateUtil 
{
	public static final int ABS_TO_PERCENT = 0;
	
	public static final int ABS_TO_PRIOR = 1;
	
	public static final int PERCENT_TO_ABS = 2;
	
	public static final int PERCENT_TO_PRIOR = 3;

	public static final int PRIOR_TO_ABS = 4;
	
	public static final int PRIOR_TO_PERCENT = 5;	
	
	/**
	 * Updates the target first, then each record of meterRelationship with the same change code.
	 */
	public static void updateIntervals(int change, MboRemote target, String meterRelationship) 
		throws MXException, RemoteException 
	{
		// the alert and warn intervals of the target are updated first
		updateIntervals(change, target);
		
		// then those of each meter of the given relationship
		MboSetRemote meterSet = target.getMboSet(meterRelationship);
		for (MboRemote meter = meterSet.moveFirst();
			meter != null;
			meter = meterSet.moveNext())
		{
			updateIntervals(change, meter);
		}
	}
	
	private static void updateIntervals(int change, MboRemote target) 
		throws MXException, RemoteException 
	{
		// Determine the frequency of interval
		double frequency = target.getDouble("frequency");
		// Don't do anything if the frequency is 0
		if (frequency != 0)
		{
			boolean alertNull, warnNull;
			alertNull = warnNull = false;
			// Determine the initial interval field values and whether they are null
			if (target.isNull("plusaalertint"))
			{
				alertNull = true;
			}
			if (target.isNull("plusawarnint"))
			{
				warnNull = true;
			}
			double alertInt = target.getDouble("plusaalertint");
			double warnInt  = target.getDouble("plusawarnint");	
	        double[] intervals = getIntervals(change, frequency, alertInt, warnInt);
	        alertInt = intervals[0];
	        warnInt = intervals[1];
				
			// Update the AlertInterval and WarningInterval field 
			// (only if their initial fields were populated)
			if (!alertNull)
			{
				target.setValue("plusaalertint", alertInt, MboConstants.NOACCESSCHECK | MboConstants.NOVALIDATION | MboConstants.NOACTION);
			}
			if (!warnNull)
			{
				target.setValue("plusawarnint", warnInt, MboConstants.NOACCESSCHECK | MboConstants.NOVALIDATION | MboConstants.NOACTION);
			}
		}		
	}
	
	/**
	 * Returns {alert, warn}. An unknown change code returns the inputs unchanged. Percent cases
	 * divide by frequency, so callers must pass a non-zero value.
	 */
	public static double[] getIntervals(int change, double frequency, double alertInt, double warnInt) {
		// call appropriate method to do the translation
		switch (change)
		{
			case ABS_TO_PERCENT:
			{
				alertInt = (alertInt * 100) / frequency;
				warnInt = (warnInt * 100) / frequency;
				break;
			}					
			// F - x is its own inverse: F=100, 70 becomes 30 and 30 becomes 70.
			case ABS_TO_PRIOR:
			case PRIOR_TO_ABS:
			{
				alertInt = frequency - alertInt;
				warnInt = frequency - warnInt;
				break;					
			}
			case PERCENT_TO_ABS:
			{
				alertInt = (alertInt * frequency) / 100;
				warnInt  = (warnInt * frequency)  / 100;
				break;
			}
			case PERCENT_TO_PRIOR:
			{
				// F=100, 70% becomes 100 - 70 = 30 prior.
				alertInt = frequency - ((alertInt * frequency) / 100);
				warnInt  = frequency - ((warnInt * frequency)  / 100);
				break;							
			}
			case PRIOR_TO_PERCENT:
			{				
				// F=100, 30 prior becomes (70*100)/100 = 70%.
				alertInt =  ((frequency - alertInt) * 100) / frequency;
				warnInt =  ((frequency - warnInt) * 100) / frequency;
				break;
			}
		}
        return new double[] { alertInt, warnInt };
	}
}
