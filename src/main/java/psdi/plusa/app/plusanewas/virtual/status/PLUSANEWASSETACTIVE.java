/*
 * Locks a new-asset record for its active status: every listed header field, assetnum included,
 * and the listed fields of each related PLUSANEWASSETMETER row get READONLY set to true. Unlike
 * the draft status, which unlocks assetnum only when existassetnum is null, this lock is applied
 * with no condition.
 */
package psdi.plusa.app.plusanewas.virtual.status;

import java.rmi.RemoteException;

import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

public class PLUSANEWASSETACTIVE extends PlusANAFldAccessAbstract
{

    public PLUSANEWASSETACTIVE(MboRemote mbo)
    {
        super(mbo);
    }

    /**
     * Makes the header fields and every meter's fields read-only by setting READONLY. The draft
     * status clears the same flag on the same fields.
     */
    public void configureFields() throws MXException, RemoteException
    {
        String nonModFlds[] = {
            "assetnum", "existassetnum", "location", "assetstatus", "item", "model", "receiptdate", "variation", "serialnum", "reg", "assetprefix", "assetsuffix", "serialprefix", "serialsuffix", "catid", "buildid", 
            "configid"
        };
        // One call flags the whole header list; the meter rows are separate records, so each needs
        // its own call below.
        getMbo().setFieldFlag(nonModFlds, MboConstants.READONLY, true);
        MboSetRemote meters = getMbo().getMboSet("PLUSANEWASSETMETER");
        if(!meters.isEmpty())
        {
            String meterFlds[] = {
                "metername", "anchordate", "anchorcount", "copytoenditem", "forcecopytosubs"
            };
            for(int metCnt = 0; metCnt < meters.count(); metCnt++)
            {
                MboRemote newAssetMeter = meters.getMbo(metCnt);
                newAssetMeter.setFieldFlag(meterFlds, MboConstants.READONLY, true);
            }

        }
    }
}
