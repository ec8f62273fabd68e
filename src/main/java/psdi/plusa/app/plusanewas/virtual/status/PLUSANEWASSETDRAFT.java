package psdi.plusa.app.plusanewas.virtual.status;

import java.rmi.RemoteException;

import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

public class PLUSANEWASSETDRAFT extends PlusANAFldAccessAbstract
{

    public PLUSANEWASSETDRAFT(MboRemote mbo)
    {
        super(mbo);
    }

    /**
     * Reverses the lock applied by the active and inactive statuses by clearing READONLY on the
     * same header and meter fields.
     */
    public void configureFields() throws MXException, RemoteException
    {
        String nonModFlds[] = {
            "existassetnum", "location", "assetstatus", "item", "model", "receiptdate", "variation", "serialnum", "reg", "assetprefix", "assetsuffix", "serialprefix", "serialsuffix", "catid", "buildid", 
            "configid"
        };
        // assetnum is left out of this list. It is cleared only under the existassetnum condition
        // below.
        getMbo().setFieldFlag(nonModFlds, MboConstants.READONLY, false);
        // assetnum is only editable when no existing asset is referenced
        if(getMbo().isNull("existassetnum"))
            getMbo().setFieldFlag("assetnum", MboConstants.READONLY, false);
        MboSetRemote meters = getMbo().getMboSet("PLUSANEWASSETMETER");
        if(!meters.isEmpty())
        {
            String meterFlds[] = {
                "metername", "anchordate", "anchorcount", "copytoenditem", "forcecopytosubs"
            };
            for(int metCnt = 0; metCnt < meters.count(); metCnt++)
            {
                MboRemote newAssetMeter = meters.getMbo(metCnt);
                newAssetMeter.setFieldFlag(meterFlds, MboConstants.READONLY, false);
            }

        }
    }
}
