/*
 * Shows the item of the category whose plusacacatid equals the record's catid, and keeps catid in
 * step with edits to that item. A lookup fills catid and item together from the chosen PLUSACACAT
 * row. Each change then asks the owning set to refresh through updateFromCMItem.
 */
package psdi.plusa.app.plusasa;

import java.rmi.RemoteException;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboValue;
import psdi.util.MXException;

public class PlusAFldSAAssetCatItem extends MAXTableDomain
{

    public PlusAFldSAAssetCatItem(MboValue mbv)
    {
        super(mbv);
        setRelationship("PLUSACACAT", "plusacacatid = :catid");
        setListCriteria("1=1");
        setLookupKeyMapInOrder(new String[] {
            "catid", "item"
        }, new String[] {
            "plusacacatid", "item"
        });
    }

    @Override
	public void initValue() throws MXException, RemoteException
    {
        super.initValue();
        MboValue mbv = getMboValue();
        Mbo saAssetCat = mbv.getMbo();
        if(!saAssetCat.isNull("catid"))
        {
            // Only the first matching row is used; if catid matches no row, the field keeps its
            // initial value.
            MboRemote caCat = saAssetCat.getMboSet("$PLUSACACAT", "PLUSACACAT", "plusacacatid = :catid").getMbo(0);
            if(caCat != null)
                mbv.setValue(caCat.getString("item"), 11L);
        }
    }

    @Override
	public void action() throws MXException, RemoteException
    {
        super.action();
        MboValue mbv = getMboValue();
        if(mbv.isNull())
            mbv.getMbo().setValueNull("catid", 11L);
        // The owning set must implement PlusASAAssetCatSetRemote, or the cast fails.
        PlusASAAssetCatSetRemote saAssetCatSet = (PlusASAAssetCatSetRemote)mbv.getMbo().getThisMboSet();
        saAssetCatSet.updateFromCMItem();
    }
}
