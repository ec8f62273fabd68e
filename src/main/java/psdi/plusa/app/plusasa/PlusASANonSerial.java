/*
 * Non-serialized item record whose transtime is made required on every init. Its add stamps
 * transtime with the server date and personid with the current user. When it is created under an
 * on/off owner, add also sets onoffid to that owner's unique ID.
 */
package psdi.plusa.app.plusasa;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.server.MXServer;
import psdi.util.MXException;

public class PlusASANonSerial extends Mbo implements PlusASANonSerialRemote
{
    
    public PlusASANonSerial(MboSet ms) throws RemoteException
    {
        super(ms);
    }

    public void init() throws MXException
    {
        super.init();
        // transtime gets REQUIRED on every load, including new records, before add() sets its value.
        setFieldFlag("transtime", REQUIRED, true);
    }
    
    public void add() throws MXException, RemoteException
    {
        super.add();
        setValue("transtime", MXServer.getMXServer().getDate());
        setValue("personid", getUserInfo().getPersonId());

        MboRemote owner = getOwner();
        if (owner != null && owner.isBasedOn("PLUSASAONOFF"))
        {
            // Links the new row to its owning on/off record by unique ID.
            setValue("onoffid", owner.getUniqueIDValue());
        }
        
    }

}
