/*
 * Checks a model's top LCN against the first digit of its LCN structure. After a change, it swaps
 * the old top-LCN prefix for the new one in the lcn and higherlcn of each build record.
 */
package psdi.plusa.app.plusacm;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class PlusAFldCMModelTopLCN extends MboValueAdapter
{
    public PlusAFldCMModelTopLCN(MboValue mbv)
    {
        super(mbv);
    }

    public void validate() throws MXException, RemoteException
    {
        super.validate();

        MboValue mbv = getMboValue();

        if (mbv.isNull())
        {
            throw new MXApplicationException("plusacm", "invalidTopLCNValue");
        }

        String topLCN = mbv.getString();
        
        Mbo cmModel = mbv.getMbo();
        String lcnStructure = cmModel.getString("lcnStructure");
        
        // With structure '232' the top LCN must be 2 characters long: 'AB' passes and 'ABC' fails
        // with invalidTopLCN.
        if (topLCN.length() != Integer.parseInt(lcnStructure.charAt(0) + ""))
        {
            throw new MXApplicationException("plusacm", "invalidTopLCN");
        }        
    }

    public void action() throws MXException, RemoteException
    {
        super.action();

        MboValue mbv = getMboValue();

        Mbo cmModel = mbv.getMbo();
        String topLCN = mbv.getString();
        String prevTopLCN = mbv.getPreviousValue().asString();

        MboSetRemote cmBuildSet;

        if (cmModel.toBeAdded())
        {
            cmBuildSet = cmModel.getMboSet("PLUSACMPARENTBUILD");
        }
        else
        {
            cmBuildSet = cmModel.getMboSet("PLUSACMBUILD");
        }

        MboRemote cmBuild = cmBuildSet.moveFirst();

        while (cmBuild != null)
        {
            // Builds at indenture 1 take the top LCN as both their lcn and their lcnsuffix.
            if (cmBuild.getInt("indenture") == 1)
            {
                cmBuild.setValue("lcn", topLCN, 11L); 
                cmBuild.setValue("lcnsuffix", topLCN, 11L); 
            }
            else
            {
                // The old prefix is cut off by its length: with previous 'AA' and new 'AB', lcn
                // 'AA001' with suffix '001' becomes 'AB001', and higherlcn becomes 'AB'.
                String newLCN = topLCN + cmBuild.getString("lcn").substring(prevTopLCN.length());
                cmBuild.setValue("lcn", newLCN, 11L);
                
                cmBuild.setValue("higherlcn", newLCN.substring(0, newLCN.lastIndexOf(cmBuild.getString("lcnsuffix"))), 11L);                
            }

            cmBuild = cmBuildSet.moveNext();
        }
    }
}
