/*
 * Makes the transaction time required and replaces a blank value with the server's current date
 * during validation. After each change, it asks the owning set to run updateFromRegistration, the
 * same refresh the registration field triggers.
 */
package psdi.plusa.app.plusasa;

import java.rmi.RemoteException;

import psdi.mbo.MboConstants;
import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.server.MXServer;
import psdi.util.MXException;

public class PlusAFldSAEIRegTransTime extends MboValueAdapter
{

    public PlusAFldSAEIRegTransTime(MboValue mbv)
    {
        super(mbv);
    }

    @Override
	public void initValue() throws MXException, RemoteException
    {
        super.initValue();
        MboValue mbv = getMboValue();
        mbv.setFlag(MboConstants.REQUIRED, true);
    }

    @Override
	public void validate() throws MXException, RemoteException
    {
        super.validate();
        MboValue mbv = getMboValue();
        if(mbv.isNull())
            mbv.setValue(MXServer.getMXServer().getDate(), 11L);
    }

    @Override
	public void action() throws MXException, RemoteException
    {
        super.action();
        // The cast fails unless the owning set implements PlusASAEIRegSetRemote.
        PlusASAEIRegSetRemote saEIRegSet = (PlusASAEIRegSetRemote)getMboValue().getMbo().getThisMboSet();
        saEIRegSet.updateFromRegistration();
    }
}
