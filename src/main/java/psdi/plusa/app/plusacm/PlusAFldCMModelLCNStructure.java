/*
 * Checks and applies a model's LCN structure, a string of digits in which each digit is the length
 * of one LCN level. validate rejects a null value, any zero digit and anything that doesn't parse
 * as a non-negative int. action then resizes the model's top LCN to the first digit and rebuilds
 * each build record's lcn, higherlcn and lcnsuffix. It does this by splitting the old LCN with the
 * previous structure and resizing each level to the new one.
 */
package psdi.plusa.app.plusacm;

import java.rmi.RemoteException;
import java.util.List;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class PlusAFldCMModelLCNStructure extends MboValueAdapter
{
    public PlusAFldCMModelLCNStructure(MboValue mbv)
    {
        super(mbv);
    }

    public void validate() throws MXException, RemoteException
    {
        super.validate();

        MboValue mbv = getMboValue();

        if (mbv.isNull())
        {
            throw new MXApplicationException("system", "invalidnumber");
        }

        String lcnStructure = mbv.getString();

        // A zero digit would give action a level size of zero.
        if(lcnStructure.indexOf("0") != -1)
        {
            throw new MXApplicationException("system", "invalidnumber");
        }

        try
        {
            // A value too large for an int, such as a twelve-digit string, also fails here and
            // reports invalidnumber.
            int lcnStructureInt = Integer.parseInt(lcnStructure);

            if (lcnStructureInt < 0)
            {
                throw new MXApplicationException("system", "mustbepositive", new String[]{mbv.getColumnTitle()});
            }
        }
        catch (NumberFormatException e)
        {
            throw new MXApplicationException("system", "invalidnumber");
        }        
    }

    public void action() throws MXException, RemoteException
    {
        super.action();

        MboValue mbv = getMboValue();

        Mbo cmModel = mbv.getMbo();
        String lcnStructure = mbv.getString();
        String topLCN = cmModel.getString("toplcn");
        
        // The first digit of the structure is the length of the top LCN
        int stepSize = Integer.parseInt(lcnStructure.charAt(0) + "");

        // With top LCN 'ABCD' and first digit 2, the top LCN becomes 'AB'; with 'AB' and first
        // digit 3, the last character is repeated to give 'ABB'.
        if (stepSize < topLCN.length())
        {
            topLCN = topLCN.substring(0, stepSize);
            cmModel.setValue("toplcn", topLCN, 11L);
        }
        else if (stepSize > topLCN.length())
        {
            char lastChar = topLCN.charAt(topLCN.length() - 1);
            
            for(int i = topLCN.length(); i < stepSize; i++)
            {
                topLCN += lastChar;
            }

            cmModel.setValue("toplcn", topLCN, 11L);
        }


        MboSetRemote cmBuildSet;

        // A model still being added reaches its builds through PLUSACMPARENTBUILD, a saved model
        // through PLUSACMBUILD.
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
            // Split the LCN by the previous structure and rebuild it with the new step sizes
            List lcnSteps = ((PlusACMBuildRemote) cmBuild).splitLCN(mbv.getPreviousValue().asString());

            StringBuffer newLCN = new StringBuffer(topLCN);

            // Level 0 is replaced by the new top LCN, and levels past the end of the structure use
            // size 4.
            for(int i = 1; i < lcnSteps.size(); i++)
            {
                String lcnStep = (String) lcnSteps.get(i);

                if (i < lcnStructure.length())
                {
                    stepSize = Integer.parseInt(lcnStructure.charAt(i) + "");
                }
                else
                {
                    stepSize = 4;
                }

                // Shrinking keeps the rightmost characters and growing pads with leading zeros:
                // with structure '232', old level '0045' at index 1 becomes '045', and '7' at
                // index 2 becomes '07'.
                if (stepSize < lcnStep.length())
                {
                    lcnStep = lcnStep.substring(lcnStep.length() - stepSize);
                }
                else if (stepSize > lcnStep.length())
                {
                    for(int j = lcnStep.length(); j < stepSize; j++)
                    {
                        lcnStep = "0" + lcnStep;
                    }
                }

                // Only the last level sets higherlcn (everything before it) and lcnsuffix
                // (itself); a build whose old LCN splits into one level just gets the top LCN as
                // its lcn.
                if (i == (lcnSteps.size() - 1))
                {
                    cmBuild.setValue("higherlcn", newLCN.toString(), 11L);
                    cmBuild.setValue("lcnsuffix", lcnStep, 11L);
                }

                newLCN.append(lcnStep);
            }

            cmBuild.setValue("lcn", newLCN.toString(), 11L);

            cmBuild = cmBuildSet.moveNext();
        }
    }
}
