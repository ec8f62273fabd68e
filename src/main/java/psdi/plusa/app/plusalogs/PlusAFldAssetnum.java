/*
 * Asset field that hides decommissioned and not-ready assets from its lookup list. On PlusACM
 * records it also keeps plusaassetid, plusacatid and plusacmitem in step with the chosen asset.
 * The constructor extends the inherited list criteria once, and action runs after the inherited
 * asset handling.
 */
package psdi.plusa.app.plusalogs;

import java.rmi.RemoteException;

import psdi.app.asset.FldAssetnum;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.mbo.SqlFormat;
import psdi.plusa.app.ticket.PlusACM;
import psdi.util.MXException;

public class PlusAFldAssetnum extends FldAssetnum
{
    public PlusAFldAssetnum(MboValue mbv) throws MXException
    {
        super(mbv);
        String listCrit = getListCriteria();
        StringBuffer critAdd = new StringBuffer();
        // Existing criteria are kept and joined with " and " only when not blank: null gives just
        // the exists clause, while "siteid='A'" gives "siteid='A' and not exists (...)".
        if (listCrit != null)
        {
            critAdd.append(listCrit);
            if (!listCrit.trim().equals(""))
            {
                critAdd.append(" and ");
            }
        }
        // Excludes any asset whose status is a LOCASSETSTATUS synonym of DECOMMISSIONED or NOT
        // READY.
        critAdd.append("not exists (select maxvalue from synonymdomain where domainid = 'LOCASSETSTATUS' "
            +
                "and maxvalue in ('DECOMMISSIONED','NOT READY') and value = status)");
        setListCriteria(critAdd.toString());
    }
    
    public void action() throws MXException, RemoteException
    {
        super.action();
        MboValue mboValue = getMboValue();
        psdi.mbo.Mbo mbo = mboValue.getMbo();
        if (mbo instanceof PlusACM)
        {
            // Clearing the asset clears all three dependent fields and removes READONLY from
            // plusacmitem.
            if (mboValue.isNull())
            {
                mbo.setValueNull("plusaassetid");
                mbo.setValueNull("plusacatid");               
                mbo.setFieldFlag("plusacmitem",MboConstants.READONLY,false);
                getMboValue("plusacmitem").setValueNull();
            }
            else
            {
                SqlFormat sqf = new SqlFormat(mbo,"assetnum=:1 and siteid=:siteid");
                sqf.setObject(1,"ASSET","ASSETNUM",mboValue.getString());
                MboSetRemote assetSet = mbo.getMboSet("$assets","ASSET",sqf.format());
                // An asset number not found at this site leaves all three dependent fields as they
                // were.
                if (!assetSet.isEmpty())
                {
                    mbo.setValue("plusaassetid",assetSet.getMbo(0).getInt("assetid"));
                    mbo.setValue("plusacatid",assetSet.getMbo(0).getInt("plusacatid"));
                    // The first PLUSACACAT row supplies the item; plusacmitem is locked even when
                    // that relationship is empty.
                    MboRemote item = mbo.getMboSet("PLUSACACAT").getMbo(0);
                    if (item != null)
                    {
                        getMboValue("plusacmitem").setValue(item.getString("item"),MboConstants.NOACCESSCHECK);
                    }
                    mbo.setFieldFlag("plusacmitem",MboConstants.READONLY,true);
                }           
            }
        }
    }
}
