/*
 * After each change to the registration field, asks the owning set to run updateFromRegistration;
 * the set must implement PlusASAEIRegSetRemote for the cast to succeed.
 */
package psdi.plusa.app.plusasa;

import java.rmi.RemoteException;

import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.util.MXException;

public class PlusAFldSAEIRegRegistration extends MboValueAdapter
{

    public PlusAFldSAEIRegRegistration(MboValue mbv)
    {
        super(mbv);
    }

    @Override
	public void action() throws MXException, RemoteException
    {
        super.action();
        PlusASAEIRegSetRemote saEIRegSet = (PlusASAEIRegSetRemote)getMboValue().getMbo().getThisMboSet();
        saEIRegSet.updateFromRegistration();
    }
}
