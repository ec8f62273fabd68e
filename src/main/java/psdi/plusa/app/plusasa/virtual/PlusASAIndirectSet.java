/*
 * Builds a non-persistent list of indirect meter readings for an owner based on PLUSASAONOFF.
 * setup() fetches the readings for the owner's assetid and asofdate and sorts them with
 * ReadingsComparator. It then adds one row per reading, carrying a running count total that
 * restarts whenever the meter changes. getMboInstance makes each added row a PlusASAIndirect. The
 * site used for the fetch is the owner's, replaced by the site of the owner's own owner when that
 * record is based on ASSET.
 */
package psdi.plusa.app.plusasa.virtual;

import java.rmi.RemoteException;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.NonPersistentMboSet;
import psdi.mbo.NonPersistentMboSetRemote;
import psdi.plusa.util.PlusALFCalculateLife;
import psdi.server.MXServer;
import psdi.util.MXException;

public class PlusASAIndirectSet extends NonPersistentMboSet implements NonPersistentMboSetRemote 
{

    public PlusASAIndirectSet(MboServerInterface ms) throws MXException, RemoteException
    {
        super(ms);
    }

    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new PlusASAIndirect(ms);
    }
    
    /**
     * Returns row 0 when readings were found, otherwise a fresh empty row. Readings are loaded
     * only when the owner exists and is based on PLUSASAONOFF.
     */
    public MboRemote setup() throws MXException, RemoteException
    {
        MboRemote owner = getOwner();
            
            if (owner != null && owner.isBasedOn("PLUSASAONOFF")) {
                
                String siteID = owner.getString("siteid");
                MboRemote asset = owner.getOwner();
                // The asset's site, when there is one, wins over the site on the PLUSASAONOFF
                // record.
                if (asset != null && asset.isBasedOn("ASSET")) {
                    siteID = asset.getString("siteid");
                }
                PlusALFCalculateLife lfCalculateLife = new PlusALFCalculateLife(getUserInfo());
                Vector indirectReadings = lfCalculateLife.getIndirect(owner.getInt("assetid"), owner.getDate("asofdate"), siteID);
                // Sorted order is meter name descending, then initial readings first, then start
                // date, then end date.
                TreeSet readings = new TreeSet(new ReadingsComparator());
                readings.addAll(indirectReadings);
                
                long flags = 11L;
                double total = 0f;
                String lastMeter = null;
                for(Iterator iter = readings.iterator(); iter.hasNext(); ) {
                    Object[] elements = (Object[])iter.next();
                    MboRemote saIndirect = add();
                    
                    String meter = (String)elements[2];
                    
                    // The total restarts because the sort keeps each meter's readings together;
                    // e.g. meter B count 2, then meter A counts 5 and 3 give totals 2, 5 and 8.
                    if (lastMeter == null || !lastMeter.equals(meter)) {
                        total = 0f;
                        lastMeter = meter;
                    } 
                    saIndirect.setValue("ondate", (Date) elements[3], flags);
                    saIndirect.setValue("offdate", (Date) elements[4], flags);
                    saIndirect.setValue("parentassetid", ((Long)elements[1]).longValue(), flags);
                    saIndirect.setValue("meter", meter, flags);
                    saIndirect.setValue("type", (String)elements[5], flags);
                    double count = ((Double)elements[0]).doubleValue();
                    saIndirect.setValue("count", count, flags);
                    total += count;
                    saIndirect.setValue("total", total, flags);
                    
                }

            if (indirectReadings.size() != 0) {
                // add() puts each row first, so the rows stand in reverse of the sorted order:
                // row 0 is the last reading of the last meter.
                return this.getMbo(0);
            }
               
        }
        // Reached when the owner check fails or no readings came back, so the caller gets a new
        // empty row.
        return add();
    }
    
    // comparator to sort indirect readings in the proper order
    class ReadingsComparator implements Comparator {
    
        /* (non-Javadoc)
         * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
         * o1 and o2 are Object arrays from PlusALFCalculateLife.getIndirect
         * 0 double copied reading value
         * 1 long  parentassetid
         * 2 String meterName
         * 3 Date  startDate
         * 4 Date  endDate
         * 5 String readingType
         */
        public int compare(Object o1, Object o2) {
            Object[] reading1 = (Object[])o1;
            Object[] reading2 = (Object[])o2;
            
            // first order by metername descending
            int retVal = ((Comparable)(String)reading2[2]).compareTo((String)reading1[2]);
            // Within the same meter, a reading whose type equals the localized initialReading
            // message sorts ahead of the other.
            if (retVal == 0) {
                // then order by initialReadings 
                try {
                	// The message is fetched in the user's language on every comparison, so the
                	// match depends on the reading type holding that same localized text.
                	String initialReading = MXServer.getMXServer().getMessage("plusautil", "initialReading", getUserInfo().getLangCode());
                    if (reading1[5].equals(initialReading)) {
                        retVal = -1;
                    } 
                    // Checked after the first test, so when both readings are initial readings the
                    // result is 1.
                    if (reading2[5].equals(initialReading)) {
                        retVal = 1;
                    }
                } catch (RemoteException e) {
                    // A failed message lookup only prints the trace and leaves retVal at 0, so
                    // ordering falls through to the dates.
                    e.printStackTrace();
                } catch (MXException e) {
                    e.printStackTrace();
                }
                // then order by start date
                if (retVal == 0) {
                    // Start date ascending, then end date ascending when the start dates are
                    // equal.
                    retVal = ((Comparable)(Date)reading1[3]).compareTo((Date)reading2[3]);
                    if (retVal == 0) {
                        // then order by end date
                        retVal = ((Comparable)(Date)reading1[4]).compareTo((Date)reading2[4]);
                    }
                }
            }
            // never return 0 so that equal readings are all kept in the set
            if (retVal == 0) {
                retVal = -1;
            }
            
            return retVal;
            
        }
    }

}
