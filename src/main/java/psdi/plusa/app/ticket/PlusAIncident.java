/*
 * Incident that takes its asset from a PLUSASAONOFF owner when it is created; adding one fails
 * when that owner has no asset id. On its first modification it calls setCreateTran on the ASSET
 * record that owns that PLUSASAONOFF owner.
 */
package psdi.plusa.app.ticket;

import java.rmi.RemoteException;

import psdi.app.ticket.Incident;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.plusa.app.asset.PlusAAssetRemote;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class PlusAIncident extends Incident implements PlusAIncidentRemote
{

    public PlusAIncident(MboSet ms)
        throws MXException, RemoteException
    {
        super(ms);
    }

    public void add()
        throws MXException, RemoteException
    {
        super.add();
        MboRemote owner = getOwner();
        if(owner != null && owner.isBasedOn("PLUSASAONOFF"))
        {
            // An owner without an asset id stops the add with the plusaasset/emptyPosition error;
            // when the asset id finds no asset, assetnum is simply left unset.
            if(owner.isNull("assetid"))
                throw new MXApplicationException("plusaasset", "emptyPosition");
            MboRemote asset = owner.getMboSet("$PLUSAASSET", "ASSET", "assetid = :assetid").getMbo(0);
            if(asset != null)
                setValue("assetnum", asset.getString("assetnum"), 3L);
        }
    }

    public void modify()
        throws MXException, RemoteException
    {
        super.modify();
        // The modified flag lets the asset call happen only on the first modify of this instance;
        // later calls skip it.
        if(!modified)
        {
            MboRemote owner = getOwner();
            if(owner != null && owner.isBasedOn("PLUSASAONOFF"))
            {
                owner = owner.getOwner();
                if(owner != null && owner.isBasedOn("ASSET"))
                    ((PlusAAssetRemote)owner).setCreateTran();
            }
        }
        modified = true;
    }

    /**
     * Set on the first modify and never cleared, so it lasts as long as this object does.
     */
    private boolean modified = false;
}
