/*
 * Handles a configuration's variation in three ways. Under an asset or new asset, it is a lookup
 * against PLUSACMCONFIG. Under a PLUSACMMODEL owner, it must be unique among that model's
 * configurations, ignoring case. After a change, the linked catalog part is renamed to the model
 * and variation, but only when the owner is a PlusACMModelRemote.
 */
package psdi.plusa.app.plusacm;

import java.rmi.RemoteException;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.Mbo;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.plusa.app.asset.PlusAAssetRemote;
import psdi.plusa.app.plusanewas.PlusANewAssetRemote;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class PlusAFldCMConfigVariation extends MAXTableDomain
{
    public PlusAFldCMConfigVariation(MboValue mbv)
    {
        super(mbv);
        
        // The relationship and key map are set only when the owner is an asset or new asset; with
        // no owner or another owner type, the constructor adds nothing.
        MboRemote owner = mbv.getMbo().getOwner();
        if (owner != null)
        {
            if ((owner instanceof PlusAAssetRemote)
                || (owner instanceof PlusANewAssetRemote))
            {
                setRelationship("PLUSACMCONFIG", "plusacmconfigid = :plusacmconfigid");
                setLookupKeyMapInOrder(new String[] {"variation"}, new String[] {"variation"});
            }
        }
    }
    
    /**
     * Does not call super.validate, so no table-domain lookup runs here, and a null variation
     * passes without any check.
     */
    public void validate() throws MXException, RemoteException
    {
        MboValue mbv = getMboValue();

        if (!mbv.isNull())
        {
            Mbo cmConfig = mbv.getMbo();
            MboRemote cmModel = cmConfig.getOwner();

            if ((cmModel != null) && (cmModel.isBasedOn("PLUSACMMODEL")))
            {
                String variation = mbv.getString();
                long configID = cmConfig.getUniqueIDValue();
                
                MboSetRemote cmConfigSet = cmModel.getMboSet("PLUSACMCONFIG");

                int i = 0;
                MboRemote tmpConfig = cmConfigSet.getMbo(i);
                while (tmpConfig != null)
                {
                    // Skips the record being edited by comparing unique IDs; 'Std' on another
                    // configuration of the same model makes 'STD' here fail with
                    // duplicateVariation.
                    if ((tmpConfig.getUniqueIDValue() != configID) && (tmpConfig.getString("variation").equalsIgnoreCase(variation)))
                    {
                        throw new MXApplicationException("plusacm", "duplicateVariation", new Object[] {variation});
                    }
                    
                    i++;
                    tmpConfig = cmConfigSet.getMbo(i);
                }
            }
        }
    }
    
    public void action() throws MXException, RemoteException
    {
        super.action();

        MboValue mbv = getMboValue();

        Mbo cmConfig = mbv.getMbo();
        MboRemote cmModel = cmConfig.getOwner();
        MboRemote caCat = cmConfig.getMboSet("PLUSACACAT").getMbo(0);

        // Only a configuration with an nhconfigid and a linked PLUSACACAT record is renamed; model
        // 'M1' with variation 'V2' gives part 'M1 [V2]'.
        if (!cmConfig.isNull("nhconfigid") && (caCat != null))
        {
            if ((cmModel != null) && (cmModel instanceof PlusACMModelRemote))
            {
                caCat.setValue("part", cmModel.getString("model") + " [" + cmConfig.getString("variation") + "]", MboConstants.NOACCESSCHECK);
            }
        }
    }
}
