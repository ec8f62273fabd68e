package psdi.plusa.app.plusalogs;

import java.rmi.RemoteException;

import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.util.MXException;

/**
 * Status and statusdate both carry READONLY exactly while this boolean is true. Both lose it when
 * the boolean is set to false.
 */
public class PlusAFldCreateWO extends MboValueAdapter
{
    public PlusAFldCreateWO(MboValue mbv)
    {
        super(mbv);
    }
    
    public void action() throws MXException, RemoteException
    {
        boolean createWO = getMboValue().getBoolean();
        MboRemote mbo = getMboValue().getMbo();
        if (createWO)
        {
            mbo.setFieldFlag("status", MboConstants.READONLY, true);
            mbo.setFieldFlag("statusdate", MboConstants.READONLY, true);
        }
        else
        {
            mbo.setFieldFlag("status", MboConstants.READONLY, false);
            mbo.setFieldFlag("statusdate", MboConstants.READONLY, false);
        }
    }
}
