/*
 * Handles a model's name. Under an asset or new asset, it is a lookup against PLUSACMMODEL, and
 * validate checks in the database that no other model has the same name. After a change, action
 * carries the new name to the parent build, its build item, each configuration's variation and
 * catalog part, and then the item of matching PLUSACMXCAT records. These steps run in that order
 * because the item values collected from the catalog records feed the last step.
 */
package psdi.plusa.app.plusacm;

import java.rmi.RemoteException;
import java.util.HashMap;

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

public class PlusAFldCMModelModel extends MAXTableDomain
{
    public PlusAFldCMModelModel(MboValue mbv)
    {
        super(mbv);
        
        MboRemote owner = mbv.getMbo().getOwner();
        if (owner != null)
        {
            if ((owner instanceof PlusAAssetRemote)
                || (owner instanceof PlusANewAssetRemote))
            {
                setRelationship("PLUSACMMODEL", "plusacmmodelid = :plusacmmodelid");
                setLookupKeyMapInOrder(new String[] {"model"}, new String[] {"model"});
            }
        }
    }

    public void validate() throws MXException, RemoteException
    {
        MboValue mbv = getMboValue();

        if (!mbv.isNull())
        {
            Mbo cmModel = mbv.getMbo();
            // The query runs against the database, matches model exactly and excludes this record
            // by ID; any hit at all is a duplicate.
            MboSetRemote cmModels = cmModel.getMboSet("$PLUSADUPLICATEMODEL", "PLUSACMMODEL", "plusacmmodelid != :plusacmmodelid and model = :model");

            if (cmModels.getMbo(0) != null)
            {
                throw new MXApplicationException("system", "duplicatekey", new Object[]{mbv.getColumnTitle() + "=" + mbv.getString()});
            }
        }
    }

    public void action() throws MXException, RemoteException
    {
        super.action();

        MboValue mbv = getMboValue();

        String model = mbv.getString();

        // Stays empty when there is no previous value, so only a build item with an empty name
        // could then match it.
        String prevModel = "";

        if (mbv.getPreviousValue() != null)
        {
            prevModel = mbv.getPreviousValue().asString();
        }

        MboSetRemote cmBuildItemSet;
        MboRemote cmBuildItem = null;
        
        Mbo cmModel = mbv.getMbo();
        MboRemote cmBuild = cmModel.getMboSet("PLUSACMPARENTBUILD").getMbo(0);
        
        cmBuildItemSet = cmModel.getMboSet("PLUSACMBUILDITEM");
        
        // The parent build's own build item is preferred, with the model's first build item
        // standing in if it has none; with no parent build, no build item is renamed.
        if (cmBuild != null)
        {
            cmBuild.setValue("builditem", model, 11L);
            cmBuildItem = cmBuild.getMboSet("PLUSACMBUILDITEM").getMbo(0);
            
            if (cmBuildItem == null)
            {
                cmBuildItem = cmBuildItemSet.getMbo(0);
            }
        }
        
        MboRemote cmBuildItemTemp = cmBuildItemSet.moveFirst();

        while (cmBuildItemTemp != null)
        {           
            // Nothing matches if there was no parent build, because cmBuildItem is then still null.
            if (cmBuildItem != null && cmBuildItemTemp.getUniqueIDValue() == cmBuildItem.getUniqueIDValue())
            {
                // A build item is renamed only if its name still equals the old model, ignoring
                // case, so a name edited by hand is kept.
                if (cmBuildItemTemp.getString("name").equalsIgnoreCase(prevModel))
                {
                    cmBuildItemTemp.setValue("name", model, 11L);
                }
                
                break;
            }
            
            cmBuildItemTemp = cmBuildItemSet.moveNext();
        }
        
        MboSetRemote cmConfigSet = cmModel.getMboSet("PLUSACMCONFIG");

        MboRemote cmConfig = cmConfigSet.moveFirst();

        String part;
        MboRemote caCat;
        HashMap catsToUpdate = new HashMap();

        while (cmConfig != null)
        {
            // With model 'M1', a configuration with an nhconfigid and variation 'V2' gets part 'M1
            // [V2]'; one without an nhconfigid has its variation reset to 'M1' and gets part 'M1'.
            part = model + " [" + cmConfig.getString("variation") + "]";

            if (cmConfig.isNull("nhconfigid"))
            {
                cmConfig.setValue("variation", model, MboConstants.NOACCESSCHECK);
                part = model;
            }

            caCat = cmConfig.getMboSet("PLUSACACAT").getMbo(0);

            if (caCat != null)
            {
                caCat.setValue("part", part, MboConstants.NOACCESSCHECK);
                // The item is read after the part change and validateAttributes, so the map holds
                // whatever item they leave, keyed by the catalog record's unique ID.
                caCat.validateAttributes();
                catsToUpdate.put(new Long(caCat.getUniqueIDValue()), caCat.getString("item"));
            }
            
            cmConfig = cmConfigSet.moveNext();
        }
        
        MboSetRemote cmXCatSet;
        MboRemote cmXCat;
        
        cmBuildItemTemp = cmBuildItemSet.moveFirst();
        
        while (cmBuildItemTemp != null)
        {
            cmXCatSet = cmBuildItemTemp.getMboSet("PLUSACMXCAT");
            cmXCat = cmXCatSet.moveFirst();
            
            while (cmXCat != null)
            {
                // PLUSACMXCAT rows whose catid matches a catalog record touched above take that
                // record's item; all other rows are left as they are.
                if (catsToUpdate.containsKey(new Long(cmXCat.getLong("catid"))))
                {
                    cmXCat.setValue("item", (String) catsToUpdate.get(new Long(cmXCat.getLong("catid"))), 11L);
                }
                
                cmXCat = cmXCatSet.moveNext();
            }
            
            cmBuildItemTemp = cmBuildItemSet.moveNext();
        }
    }
}
