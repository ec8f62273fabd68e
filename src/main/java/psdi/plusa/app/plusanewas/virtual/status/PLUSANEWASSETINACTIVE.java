/*
 * Locks a new-asset record for its inactive status with the same field lists and flag as the
 * active status: READONLY goes to true on each listed header field and on the listed fields of
 * every PLUSANEWASSETMETER row. The draft status clears these flags, except that it leaves
 * assetnum as it is while existassetnum holds a value.
 */
package psdi.plusa.app.plusanewas.virtual.status;

import java.rmi.RemoteException;

import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

public class PLUSANEWASSETINACTIVE extends PlusANAFldAccessAbstract
{

    public PLUSANEWASSETINACTIVE(MboRemote mbo)
    {
        super(mbo);
    }

    /**
     * Applies the same lock as the active status: header fields and every meter's fields get flag
     * READONLY, which the draft status clears again.
     */
    public void configureFields() throws MXException, RemoteException
    {
        String nonModFlds[] = {
            "assetnum", "existassetnum", "location", "assetstatus", "item", "model", "receiptdate", "variation", "serialnum", "reg", "assetprefix", "assetsuffix", "serialprefix", "serialsuffix", "catid", "buildid", 
            "configid"
        };
        getMbo().setFieldFlag(nonModFlds, MboConstants.READONLY, true);
        MboSetRemote meters = getMbo().getMboSet("PLUSANEWASSETMETER");
        if(!meters.isEmpty())
        {
            String meterFlds[] = {
                "metername", "anchordate", "anchorcount", "copytoenditem", "forcecopytosubs"
            };
            // Rows are fetched by index from 0 to count()-1, and each row is flagged in its own
            // call.
            for(int metCnt = 0; metCnt < meters.count(); metCnt++)
            {
                MboRemote newAssetMeter = meters.getMbo(metCnt);
                newAssetMeter.setFieldFlag(meterFlds, MboConstants.READONLY, true);
            }

        }
    }
}
