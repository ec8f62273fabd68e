/*
 * Computes the display-only due, alert, warning and colour fields of one life-event record
 * whenever an existing record is loaded. init copies the last completion date and a description
 * from the related PM or work order. It then takes either the calendar path (initPMFields) or,
 * when a PM meter id is present, the meter path (initPMMeterFields), and both end in overrideDue,
 * which can replace the due values with the work order's scheduled finish. The reference date is
 * the owning PLUSASAONOFF record's as-of date when there is one, else the server date. The first
 * edit can flag the owning asset to create Tran records, and deletes are held back for rows tied
 * to a work order.
 */
package psdi.plusa.app.plusalf;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.util.Date;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.plusa.app.asset.PlusAAssetRemote;
import psdi.plusa.app.pm.PlusAPMIntervalStateUtil;
import psdi.plusa.orapiranha.RapCall;
import psdi.plusa.util.PlusADueDateExp;
import psdi.plusa.util.PlusARapDate;
import psdi.server.MXServer;
import psdi.util.BitFlag;
import psdi.util.MXException;
import psdi.util.MXFormat;

public class PlusALFEvent extends Mbo implements PlusALFEventRemote
{
	
	/**
	 * Most simple constructor
	 * 
	 * @param ms
	 * @throws RemoteException
	 */
	public PlusALFEvent(MboSet ms) throws RemoteException
	{
		super(ms);
	}

	/**
	 *    Fills the display fields of an existing record from its related records.
	 *
	 *    @exception psdi.util.MXException See article for a list of possible exception conditions.
	 *    @see Mbo#init()
	 */
	public void init() throws MXException
	{
		super.init();
		// New rows skip the derivation; only rows already read from the database are filled here.
		if( !toBeAdded() ) 
		{	
			try {
				// Fill the display fields from the related records
                long flags = 11;
                // Set first because initPMMeterFields later reads lastdate back to compute
                // lastcount.
                setValue( "lastdate" , getDate("plusapm.lastcompdate"), flags );
                // The description comes from the first related PM row; the work order is consulted
                // only when no PM row exists.
                MboRemote pm = getMboSet(PlusALFEventSetRemote.PLUSAPM).getMbo(0);
                if( pm != null )
                {
                	setValue( "description", pm.getString("description"), flags );
                } else {
                	// fall back to the work order
                	MboRemote wo = getMboSet(PlusALFEventSetRemote.PLUSAWORKORDER).getMbo(0);
                	if( wo != null )
                		setValue( "description", wo.getString("description"), flags );
                }

                // E marks a row whose active date still needs review; the PM and meter paths below
                // apply the same rule when they find their PM record.
                if ( isNull("pmuid") && ! getBoolean("activedatereviewed") )
                {
                    setValue("rowcolor", "E", flags);
                }

                // A PM meter id selects meter-reading counts; without one the due values are
                // calendar dates.
                if( isNull("pmmeterid") )
                {
                    initPMFields();
                }
                else
				{
                    initPMMeterFields();    // PM Meter
				}

			} catch (RemoteException e) {
				// A remote failure is printed and swallowed, so the record still loads with
				// whatever fields were set before it.
				e.printStackTrace();
			}
		}
	}

    /**
     * Per-instance flag, so the asset is told to create Tran records once per loaded record rather
     * than on every field change.
     */
    private boolean modified = false;
    
	/**
	 *	On the first modification, tells the asset owning the PLUSASAONOFF
	 *  parent that Tran records need to be created.
	 */
	public void modify() throws MXException, RemoteException
	{
		super.modify();
		if(!modified)
        {
            MboRemote owner = getOwner();
            // Only a PLUSASAONOFF parent whose own parent is an ASSET leads to notification; other
            // owners are ignored.
            if ( owner != null && owner.isBasedOn("PLUSASAONOFF") )
            {
                owner = owner.getOwner();
                if ( owner != null && owner.isBasedOn("ASSET") )
                {
                    ( ( PlusAAssetRemote ) owner ).setCreateTran();
                }
            }
        }
        // Set after the check even when no asset was found, so later modifications never repeat
        // the owner lookup.
        modified = true;
	}

	/**
	 * Prevents routine deletion of PlusALFEvent LifeFlagShips by checking
	 * for presence of WO id. Records with a WO are only deleted when
	 * the access modifier NOACCESSCHECK is set.
	 */
	public void delete(long accessModifier) throws MXException, RemoteException
	{
		// Without NOACCESSCHECK, a row with a work order is left in place silently, with no error raised.
		if( new BitFlag(accessModifier).isFlagSet(NOACCESSCHECK) ||
			isNull("workorderid"))
		{
			super.delete(accessModifier);
		}
	}

	/**
	 * Calculates the date based due, alert and warning values from the PM.
	 */
	public void initPMFields() throws MXException, RemoteException
	{
		long flags = 11;
		Date activeDate = getDate("activedate");
        MboRemote owner = getOwner();
        Date asOfDate;
		// Under PLUSASAONOFF the parent's as-of date is the reference, so the same event viewed at
		// different as-of dates gives different since, left and colour values.
		if ( owner != null && owner.isBasedOn("PLUSASAONOFF") )
            asOfDate = owner.getDate("asofdate");
		else
            asOfDate = MXServer.getMXServer().getDate();

		// On this path active holds the active date as text; the meter path stores a meter reading
		// in the same field.
		setValue( "active", getString("activedate"), flags );
		setValue( "since", PlusARapDate.differenceDays(asOfDate,activeDate), flags );

		// With no PM row only active and since are set before overrideDue runs.
		MboRemote pm = getMboSet(PlusALFEventSetRemote.PLUSAPM).getMbo(0);
        
		if( pm != null )
        {
			setValue( "frequency", pm.getDouble("frequency"), flags );

            char interval = ' ';
            // Only the first character of frequnit is passed as the interval unit; a null unit
            // leaves a blank character.
            if ( ! pm.isNull("frequnit") ) interval = pm.getString("frequnit").charAt(0);

            Date due = null;
            // Truncated to an int for the date arithmetic, e.g. 2.5 becomes 2, while the frequency
            // field keeps the double.
            int frequency = pm.getInt("frequency");
            
            // A due date expression on the PM takes priority; if it throws or returns null, the
            // plain frequency add below is used.
            if (!pm.isNull("plusaduedateexp"))
            {
                PlusADueDateExp dueDateExp = new PlusADueDateExp();
                dueDateExp.setExp(pm.getString("plusaduedateexp"));
                try {
                    due = dueDateExp.nextDate(activeDate);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (due == null)
                due = PlusARapDate.add(activeDate, interval, frequency);

            double alertInt = pm.getDouble("plusaalertint");
            double warnInt = pm.getDouble("plusawarnint");
            String intAction = pm.getString("plusaintaction");
            if (intAction == null) intAction = "ABS";
            // Alert and warning offsets are used as given unless the action is PERCENT or PRIOR,
            // where PlusAPMIntervalStateUtil converts them to absolute offsets against the
            // frequency.
            double[] intervals = new double[]{ alertInt, warnInt };
            if (intAction.equals("PERCENT"))
            {
                intervals = PlusAPMIntervalStateUtil.getIntervals(PlusAPMIntervalStateUtil.PERCENT_TO_ABS, frequency, alertInt, warnInt);
            }
            else if (intAction.equals("PRIOR"))
            {
                intervals = PlusAPMIntervalStateUtil.getIntervals(PlusAPMIntervalStateUtil.PRIOR_TO_ABS, frequency, alertInt, warnInt);
            }
            alertInt = intervals[0];
            warnInt = intervals[1];
            
			setValue( "due", MXFormat.dateTimeToString(due, this.getClientLocale(), getClientTimeZone()), flags );
			setValue( "meterunit", pm.getString("frequnit"), flags );
			setValue( "left", PlusARapDate.differenceDays(due,asOfDate), flags );

            // Offsets are truncated to int before adding, e.g. an alert offset of 9.7 units uses
            // 9.
            setValue( "alertdate", PlusARapDate.add(activeDate, interval, (int)alertInt), flags);
            setValue( "warningdate", PlusARapDate.add(activeDate, interval, (int)warnInt), flags);

		    // duedate, warningdate and alertdate must all be set before the colour checks below,
		    // which read them back with getDate.
		    setValue( "duedate", due, flags);

            // Colour order: R when the reference date is on or after duedate, Y on or after
            // warningdate, Y on or after alertdate only while no work order exists, otherwise
            // cleared.
            if( ! getBoolean("activedatereviewed") )
            {
                setValue("rowcolor", "E", flags);
            }
            else if ( isNull("inactivedate") )
            {
                if ( ! asOfDate.before(getDate("duedate")) )
                    setValue("rowcolor", "R", flags);
                else if ( ! asOfDate.before(getDate("warningdate")) )
                    setValue("rowcolor", "Y", flags);
                else if ( ! asOfDate.before(getDate("alertdate")) && isNull("workorderid") )
                    setValue("rowcolor", "Y", flags);
                else
                    setValueNull("rowcolor", flags);
            }
            else
            {
                // For an inactive event the inactive date replaces asOfDate in the same
                // comparisons, so the colour reflects the moment it went inactive.
                Date inactiveDate = getDate("inactivedate");
                if ( ! inactiveDate.before(getDate("duedate")) )
                    setValue("rowcolor", "R", flags);
                else if ( ! inactiveDate.before(getDate("warningdate")) )
                    setValue("rowcolor", "Y", flags);
                else if ( ! inactiveDate.before(getDate("alertdate")) && isNull("workorderid") )
                    setValue("rowcolor", "Y", flags);
                else
                    setValueNull("rowcolor", flags);
            }
		}
		// Runs even without a PM, so a work order's scheduled finish can still supply the due
		// values.
		overrideDue(asOfDate, flags);
	}

	/**
	 * Meter counterpart of initPMFields: due, alert and warning are meter readings found by adding
	 * offsets to the reading at the active date.
	 */
	public void initPMMeterFields() throws MXException, RemoteException
	{
		long flags = 11;
        MboRemote owner = getOwner();
        Date asOfDate;
		if ( owner != null && owner.isBasedOn("PLUSASAONOFF") )
            asOfDate = owner.getDate("asofdate");
		else
            asOfDate = MXServer.getMXServer().getDate();

		// With no PM meter row nothing is set here, but the connection is still taken and freed
		// and overrideDue still runs.
		MboRemote pmMeter = getMboSet(PlusALFEventSetRemote.PLUSAPMMETER).getMbo(0);

		// The connection is taken for the meter life calls below, which need it as their first
		// argument, and freed when they are done.
		m_dbConn = getMboServer().getDBConnection(getUserInfo().getConnectionKey());
		try
        {
			if( pmMeter != null )
			{
				String meterName = pmMeter.getString("metername");
				long assetID = getLong("assetid");
                Date activeDate = getDate("activedate");
				double frequency = pmMeter.getDouble("frequency");
				setValue( "frequency", frequency, flags );
				
				// meterunit holds the meter description cut to its first 20 characters.
				if (!pmMeter.isNull("meter.description"))
				{
					if (pmMeter.getString("meter.description").length() > 20)
						setValue( "meterunit", pmMeter.getString("meter.description").substring(0, 20), flags );
					else
						setValue( "meterunit", pmMeter.getString("meter.description"), flags );
				}
                
                // On this path active holds the meter reading at the active date as text, from
                // RapCall.calcLife for this asset, meter and site.
                setValue( "active", ""+RapCall.calcLife(m_dbConn, assetID, meterName, activeDate, getString("siteid")), flags );

                double alertInt = pmMeter.getDouble("plusaalertint");
                double warnInt = pmMeter.getDouble("plusawarnint");

                // The interval action comes from the meter's related PM; with no PM the meter's
                // offsets are used as given.
                MboRemote pm = pmMeter.getMboSet("PM").getMbo(0);
                if (pm != null)
                {
                    String intAction = pm.getString("plusaintaction");
                    if (intAction == null) intAction = "ABS";
                    double[] intervals = new double[]{ alertInt, warnInt };
                    if (intAction.equals("PERCENT"))
                    {
                        intervals = PlusAPMIntervalStateUtil.getIntervals(PlusAPMIntervalStateUtil.PERCENT_TO_ABS, frequency, alertInt, warnInt);
                    }
                    else if (intAction.equals("PRIOR"))
                    {
                        intervals = PlusAPMIntervalStateUtil.getIntervals(PlusAPMIntervalStateUtil.PRIOR_TO_ABS, frequency, alertInt, warnInt);
                    }
                    alertInt = intervals[0];
                    warnInt = intervals[1];
                }

                // Worked example: activeCount 1000, currentCount 1450, frequency 500, alert 400
                // and warning 450 give since 450, due 1500, left 50, alertCount 1400 and
                // warningCount 1450.
                double activeCount = RapCall.calcLife(m_dbConn, assetID, meterName, activeDate, getString("siteid"));
                double currentCount = RapCall.calcLife(m_dbConn, assetID, meterName, asOfDate, getString("siteid"));
                double since = currentCount - activeCount;
                double due = activeCount + frequency;
                double alertCount = activeCount + alertInt;
                double warningCount = activeCount + warnInt;
				
				setValue( "since", since, flags );
				setValue( "due", ""+due, flags );
				setValue( "left", due-currentCount, flags );
				setValue( "currentcount", currentCount, flags );
                // Depends on lastdate, which init sets before calling this method.
                setValue( "lastcount", RapCall.calcLife(m_dbConn, assetID, meterName, getDate("lastdate"), getString("siteid")), flags );

                setValue( "activecount", activeCount, flags );
                setValue( "alertcount", alertCount, flags );
                setValue( "warningcount", warningCount, flags );
                setValue( "duecount", due, flags );

                if ( ! getBoolean("activedatereviewed") )
                {
                    setValue("rowcolor", "E", flags);
                }
                else if ( isNull("inactivedate") )
                {
                    // Same colour order as the date path but on readings; with the numbers above,
                    // 1450 reaches warningCount, so the row turns Y.
                    if ( currentCount >= due )
                        setValue("rowcolor", "R", flags);
                    else if ( currentCount >= warningCount )
                        setValue("rowcolor", "Y", flags);
                    else if ( currentCount >= alertCount && isNull("workorderid") )
                        setValue("rowcolor", "Y", flags);
                }
                else
                {
                    // For an inactive event the reading at the inactive date is stored and
                    // compared instead of the current reading.
                    double inactiveCount = RapCall.calcLife(m_dbConn, assetID, meterName, getDate("inactivedate"), getString("siteid"));
                    setValue( "inactivecount", inactiveCount, flags );

                    if ( inactiveCount >= due )
                        setValue("rowcolor", "R", flags);
                    else if ( inactiveCount >= warningCount )
                        setValue("rowcolor", "Y", flags);
                    else if ( inactiveCount >= alertCount && isNull("workorderid") )
                        setValue("rowcolor", "Y", flags);
                }
            }

		}
        catch (Exception e)
        {
            // Any failure, including from RapCall, is printed and swallowed; the finally block
            // still frees the connection.
            e.printStackTrace();
        }
        finally
        {
            getMboServer().freeDBConnection(getUserInfo().getConnectionKey());
        }

		overrideDue(asOfDate, flags);		
	}

    /**
     * Replaces the due values with the work order's scheduled finish when a work order exists, has
     * a scheduled finish, and is flagged plusadef or the event has no pmnum.
     */
    private void overrideDue(Date asOfDate, long flags) throws MXException, RemoteException
    {
        //If a WO exists then use the scheduled finish date for the due date,
        // but only if it is flagged (plusadef) or there is no PM.
        if (isNull("workorderid"))
            return;

        MboRemote wo = getMboSet(PlusALFEventSetRemote.PLUSAWORKORDER).getMbo(0);
        if( wo != null ) {
            if( wo.getDate("schedfinish") != null ) {
				if( wo.getBoolean("plusadef") || isNull("pmnum") ) {
					// due becomes a date string even on the meter path, while duecount keeps the
					// meter value computed earlier.
					setValue( "due", MXFormat.dateTimeToString(wo.getDate("schedfinish"), this.getClientLocale(), getClientTimeZone()), flags );
					setValue( "duedate", wo.getDate("schedfinish"), flags);
					setValue( "left", PlusARapDate.differenceDays(wo.getDate("schedfinish"),asOfDate), flags );
                    // An unreviewed E row keeps its colour.
                    if ( getString("rowcolor").equals("E") )
                        return;
                    else if ( isNull("inactivedate") )
                    {
                        // Only the red state is re-derived against the new due date: R when
                        // reached, an earlier R cleared when not; a Y from the earlier checks
                        // stays.
                        if ( ! asOfDate.before(getDate("duedate")) )
                            setValue("rowcolor", "R", flags);
                        else
                            if ( getString("rowcolor").equals("R") )
                                setValueNull("rowcolor", flags);
                    }
                    else 
                    {
                        if ( ! getDate("inactivedate").before(getDate("duedate")) )
                            setValue("rowcolor", "R", flags);
                        else
                            if ( getString("rowcolor").equals("R") )
                                setValueNull("rowcolor", flags);
                    }
                    

				}

			} 
        }
    }


	private Connection m_dbConn; //connection used for the meter life calculations
	
}
