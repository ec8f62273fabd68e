package psdi.plusa.app.plusalogs;

import java.rmi.RemoteException;

import psdi.mbo.MboConstants;
import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.util.MXException;

/**
 * Mirror of PlusAFldCount. Count gets READONLY while duration has a value and loses it when duration
 * is cleared.
 */
public class PlusAFldDuration extends MboValueAdapter
{
    public PlusAFldDuration (MboValue mbv)
    {
        super(mbv);
    }
    
    public void action() throws MXException, RemoteException
    {
        super.action();
        if (getMboValue().isNull())
        {
            getMboValue("count").setFlag(MboConstants.READONLY,false);
        }
        else
        {
            getMboValue("count").setFlag(MboConstants.READONLY,true);
        }
    }
}
