/*
 * Offers only assets that have a plusacatid, fills assetid and assetnum together from the chosen
 * ASSET row, and shows the number for an existing assetid. Blanking the number clears assetid. For
 * a record flagged nonserialized, the list is further narrowed to assets with a nonserialized
 * plusasaonoff row whose offtime is null.
 */
package psdi.plusa.app.plusasa;

import java.rmi.RemoteException;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.Mbo;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboValue;
import psdi.util.MXException;

public class PlusAFldSAOnOffAssetNum extends MAXTableDomain
{

    public PlusAFldSAOnOffAssetNum(MboValue mbv)
    {
        super(mbv);
         setRelationship("ASSET", "assetid = :assetid");
        String criteria = "plusacatid is not null";
        // The nonserialized flag is read once, at construction; if reading it fails, the error is
        // printed and the list keeps only the base criteria.
        try
        {
            if(mbv.getMbo().getBoolean("nonserialized"))
                criteria = (new StringBuilder()).append(criteria).append(" and assetid in (select assetid from plusasaonoff where nonserialized = :yes and offtime is null)").toString();
        }
        catch(RemoteException e)
        {
            e.printStackTrace();
        }
        catch(MXException e)
        {
            e.printStackTrace();
        }
        setListCriteria(criteria);
        setLookupKeyMapInOrder(new String[] {
            "assetid", "assetnum"
        }, new String[] {
            "assetid", "assetnum"
        });
    }

    @Override
	public void initValue() throws MXException, RemoteException
    {
        super.initValue();
        MboValue mbv = getMboValue();
        Mbo saOnOff = mbv.getMbo();
        if(!saOnOff.isNull("assetid"))
        {
            MboRemote asset = saOnOff.getMboSet("ASSET").getMbo(0);
            if(asset != null)
                mbv.setValue(asset.getString("assetnum"), 11L);
        }
    }

    @Override
	public void action() throws MXException, RemoteException
    {
        super.action();
        MboValue mbv = getMboValue();
        if(mbv.isNull())
            mbv.getMbo().setValueNull("assetid", MboConstants.NOACCESSCHECK);
    }
}
