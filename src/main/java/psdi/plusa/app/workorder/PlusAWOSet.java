/*
 * Work order set that makes every record it creates a PlusAWO, so that class's save logic and
 * status handler apply to all rows loaded through it.
 */
package psdi.plusa.app.workorder;

import java.rmi.RemoteException;

import psdi.app.workorder.WOSet;
import psdi.app.workorder.WOSetRemote;
import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class PlusAWOSet extends WOSet implements WOSetRemote
{

    
   
    public PlusAWOSet(MboServerInterface ms) throws MXException, RemoteException
    {
        super(ms);
    }
    @Override
    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
    	return new PlusAWO(ms);
    }

}
