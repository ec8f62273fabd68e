/*
 * Status field that stamps statusdate with the server date whenever a non-empty status is
 * validated, and clears statusdate when the status is emptied.
 */
package psdi.plusa.app.plusalogs;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.mbo.MboRemote;
import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.server.MXServer;
import psdi.util.MXException;

public class PlusAFldStatus extends MboValueAdapter
{
    public PlusAFldStatus(MboValue mbovalue) throws MXException
    {
        super(mbovalue);
    }

    //Sets Date on Status Changes
    public void validate() throws MXException, RemoteException
    {
        super.validate();
        MboValue mboValue = getMboValue();
        MboRemote mbo = mboValue.getMbo();       
        // Taken from the server clock, the same clock PlusAFldStatusDate compares against.
        Date currentDate = MXServer.getMXServer().getDate();
        if (!mboValue.isNull())
        {
            mbo.setValue("statusdate",currentDate,3L);
        }
        else
        {
            mbo.setValueNull("statusdate",3L);
        }
    }
}
