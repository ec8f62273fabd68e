/*
 * Keeps each registration record's fromregistration field set to the registration of the latest
 * earlier transaction for the same asset. A row loaded from the database works this out in init
 * with its own query. A newly added row first stamps transtime, personid and, when its owner is an
 * asset or on/off record, assetid. It then has its whole set recompute the field from the rows
 * held in memory, so unsaved rows are counted too.
 */
package psdi.plusa.app.plusasa;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.server.MXServer;
import psdi.util.MXException;

public class PlusASAEIReg extends Mbo implements PlusASAEIRegRemote
{
    
    public PlusASAEIReg(MboSet ms) throws RemoteException
    {
        super(ms);
    }

    public void init() throws MXException
    {
        super.init();
        // New rows skip the query because add() runs afterward and sets the assetid and transtime
        // that the query binds.
        if (!toBeAdded())
        {
            try
            {
                updateFromRegistration();
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
        }
    }

    public void add() throws MXException, RemoteException
    {
        super.add();
        
        final long flags = 11L;
        setValue("transtime", MXServer.getMXServer().getDate(), flags);
        setValue("personid", getUserInfo().getPersonId(), flags);
        
        MboRemote owner = getOwner();
        if (owner != null && (owner.isBasedOn("ASSET") || owner.isBasedOn("PLUSASAONOFF")))
        {
            setValue("assetid", owner.getLong("assetid"), flags);
        }
        
        ((PlusASAEIRegSetRemote)getThisMboSet()).updateFromRegistration();
    }

    
    /**
     * Sets fromregistration to the registration of the latest earlier transaction
     * for the same asset, or clears it if there is none.
     */
    private void updateFromRegistration() throws RemoteException, MXException
    {
        // The where clause binds :assetid and :transtime from this row, and the timestamp suffix
        // gives each call its own relationship name.
        MboSetRemote saEIRegSet = getMboSet("$PLUSASAEIREG_" + System.currentTimeMillis(), "PLUSASAEIREG", "assetid = :assetid and transtime < :transtime");
        // Descending order puts the latest earlier transaction at index 0.
        saEIRegSet.setOrderBy("transtime desc");
        saEIRegSet.reset();
        
        MboRemote saEIReg = saEIRegSet.getMbo(0);
        if (saEIReg != null)
            setValue("fromregistration", saEIReg.getString("registration"), 11L);
        else
            setValueNull("fromregistration", 11L);
    }

}
