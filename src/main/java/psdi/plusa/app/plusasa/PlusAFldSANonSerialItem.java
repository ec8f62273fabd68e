/*
 * Shows the item of the category matching the record's catid and lets a lookup set catid and item
 * together from a PLUSACACAT row. Clearing the item also clears catid, so the two stay consistent.
 * Unlike the asset-category item field, no set refresh follows a change here.
 */
package psdi.plusa.app.plusasa;

import java.rmi.RemoteException;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboValue;
import psdi.util.MXException;

public class PlusAFldSANonSerialItem extends MAXTableDomain
{

    public PlusAFldSANonSerialItem(MboValue mbv)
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
        Mbo saNonSerial = mbv.getMbo();
        if(!saNonSerial.isNull("catid"))
        {
            // Only the first row of the named set is used; if catid is set but matches nothing,
            // the field keeps its initial value.
            MboRemote caCat = saNonSerial.getMboSet("$PLUSACACAT", "PLUSACACAT", "plusacacatid = :catid").getMbo(0);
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
            mbv.getMbo().setValueNull("catid");
    }
}
