/*
 * Set of registration records that can recompute fromregistration for every row it holds in
 * memory, unsaved ones included, so PlusASAEIReg.add can refresh the whole set after stamping a
 * new row.
 */
package psdi.plusa.app.plusasa;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.Iterator;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class PlusASAEIRegSet extends MboSet implements PlusASAEIRegSetRemote
{

    public PlusASAEIRegSet(MboServerInterface ms) throws RemoteException
    {
        super(ms);
    }

    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new PlusASAEIReg(ms);
    }
    
    public void updateFromRegistration() throws MXException, RemoteException
    {
        // Each row is compared with every other row, so the work grows with the square of the row
        // count.
        for (Iterator i = mboVec.iterator(); i.hasNext();)
        {
            MboRemote saEIReg = (MboRemote)i.next();
            
            Date thisDate = saEIReg.getDate("transtime");
            Date maxDate = null;
            String registration = null;  // this defaults to null if there are no earlier registrations
            
            for (Iterator j = mboVec.iterator(); j.hasNext();)
            {
                MboRemote currentMbo = (MboRemote)j.next();
                // Rows are told apart by unique ID, so a row never takes its own registration.
                if (currentMbo.getUniqueIDValue() != saEIReg.getUniqueIDValue())
                {
                    Date currDate = currentMbo.getDate("transtime");
                    // Only strictly earlier times count, and the latest of them wins: with
                    // transtimes 1, 5 and 9, the row at 9 takes the registration of the row at 5,
                    // and the row at 1 gets null. Rows with equal times never match each other.
                    if (currDate.before(thisDate) && (maxDate == null || currDate.after(maxDate)))
                    {
                        maxDate = currDate;
                        registration = currentMbo.getString("registration");
                    }
                }
            }
            
            saEIReg.setValue("fromregistration", registration, 11L);
        }
    }
    
}
