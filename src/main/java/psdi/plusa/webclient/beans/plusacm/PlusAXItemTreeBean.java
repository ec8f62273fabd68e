package psdi.plusa.webclient.beans.plusacm;

import java.rmi.RemoteException;
import java.text.NumberFormat;
import java.text.ParseException;

import psdi.mbo.MboRemote;
import psdi.plusa.webclient.beans.common.PlusATreeControlBean;
import psdi.util.MXException;
import psdi.webclient.system.controller.Utility;

public class PlusAXItemTreeBean extends PlusATreeControlBean 
{
    public int selectnode() throws MXException, RemoteException 
    {
        int retval = super.selectnode();
        String newuniqueidvalue = sessionContext.getCurrentEvent().getValueString();
        
        if(!Utility.isNull(newuniqueidvalue))
        {
            long id  = 0L;

            try 
            {
                // Parses the inherited uniqueidvalue, not the newuniqueidvalue just read. If
                // parsing fails, id stays 0 and no row is likely to match.
                id = NumberFormat.getInstance().parse(uniqueidvalue).longValue();
            }
            catch (ParseException e) 
            {
            }

            //iterate through the records to position on the one that matches
            for(MboRemote mbo=mboSetRemote.moveFirst(); !(mbo==null || mbo.getUniqueIDValue()==id);  mbo =mboSetRemote.moveNext());
        }
        
        //if cursor not set, set it to the first row to ensure valid data in other display areas
        if(mboSetRemote.getMbo()==null)
            mboSetRemote.moveFirst();
        
        return retval;
    }
}
