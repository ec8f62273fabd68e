package psdi.plusa.app.plusalogs;

import java.rmi.RemoteException;

import psdi.mbo.MboConstants;
import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.util.MXException;

/**
 * Pairs count with duration. Duration gets READONLY while count has a value and loses it when count
 * is cleared.
 */
public class PlusAFldCount extends MboValueAdapter
{
    public PlusAFldCount (MboValue mbv)
    {
        super(mbv);
    }
    
    public void action() throws MXException, RemoteException
    {
        super.action();
        if (getMboValue().isNull())
        {
            getMboValue("duration").setFlag(MboConstants.READONLY,false);
        }
        else
        {
            getMboValue("duration").setFlag(MboConstants.READONLY,true);
        }
    }
}
