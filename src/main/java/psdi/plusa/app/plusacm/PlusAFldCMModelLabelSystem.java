package psdi.plusa.app.plusacm;

import java.rmi.RemoteException;

import psdi.mbo.ALNDomain;
import psdi.mbo.Mbo;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboValue;
import psdi.util.MXException;

public class PlusAFldCMModelLabelSystem extends ALNDomain
{
    public PlusAFldCMModelLabelSystem(MboValue mbv) {
        super(mbv);
    }

    public void action() throws MXException, RemoteException
    {
        super.action();

        MboValue mbv = getMboValue();

        String labelSystem = mbv.getString();
        String prevLabelSystem = mbv.getPreviousValue().asString();

        Mbo cmModel = mbv.getMbo();

        // Nothing changes if the model has no build item or the item has no label; the label system
        // follows the model only if it still matched the old value.
        MboRemote cmBuildItem = cmModel.getMboSet("PLUSACMBUILDITEM").getMbo(0);
        if (cmBuildItem == null)
            return;
        MboRemote cmLabel = cmBuildItem.getMboSet("PLUSACMLABEL").getMbo(0);

        if (cmLabel != null && cmLabel.getString("labelsystem").equals(prevLabelSystem))
        {
            cmLabel.setValue("labelsystem", labelSystem, MboConstants.NOACCESSCHECK);
        }
    }
}
