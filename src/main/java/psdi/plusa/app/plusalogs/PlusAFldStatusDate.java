/*
 * Status date field that refuses any date later than the server's current date and time; an empty
 * value is accepted.
 */
package psdi.plusa.app.plusalogs;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class PlusAFldStatusDate extends MboValueAdapter
{
    public PlusAFldStatusDate (MboValue mbovalue) throws MXException
    {
        super(mbovalue);
    }

    //Validates that the Date is not greater than the system date
    public void validate() throws MXException, RemoteException
    {
        super.validate();
        MboValue mboValue = getMboValue();
        if (!mboValue.isNull())
        {
            Date currentDate = MXServer.getMXServer().getDate();
            Date statusDate = mboValue.getDate();
            // Strict comparison: a date equal to the server time passes, while one a second later
            // throws statusDateExceedSysDate.
            if (statusDate.after(currentDate))
            {
                throw new MXApplicationException("plusalogs", "statusDateExceedSysDate");
            }
        }       
    }
}
